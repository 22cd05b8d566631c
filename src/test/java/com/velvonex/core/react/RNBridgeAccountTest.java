/*
 * Exercises the account calls the JS makes on the bridge module: the first-in flag, the current
 * account, the order of the account list, deletion, and the account picker popup. Each test starts
 * from the logged-in host activity that RNBridgeHost builds, and saves its accounts directly
 * through LoginManager. Popup answers go into mGot in the order they arrive. The popup tests take
 * the newest window from Robolectric's window manager and work its rows, delete buttons and
 * confirm dialog.
 */
package com.velvonex.core.react;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.facebook.react.bridge.WritableArray;
import com.velvonex.TestSupport;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.darkhorse_res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNBridgeAccountTest extends RNBridgeHost {
    /**
     * Holds the argument array of each popup answer. Tests call remove(0) so each assertion takes
     * the oldest answer, and an empty list means the popup has not answered yet.
     */
    private final List<Object[]> mGot = new ArrayList<>();

    private void save(String... accounts) {
        for (String account : accounts) {
            // Every account gets the same password and token. The order of saving decides the list
            // order, which is newest first: saving a1, b2, c3 makes c3 current and the first row.
            LoginManager.saveAccount(mHost, account, "pw", "token");
        }
    }

    private String current() {
        // Reads the entry stored under the key "cur", which these tests treat as the current
        // account name; it reads "" once the last account is deleted.
        return UserDao.getInstance(mHost).findPassword("cur");
    }

    /** The list in the popup last shown. */
    private ListView shown() throws InterruptedException {
        TestSupport.waitFor(() -> true);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(mHost.getWindowManager())).getViews();
        // The last view the window manager holds is taken as the newest popup. A rotation adds a
        // rebuilt popup, so calls after it see the new list rather than the old one.
        return views.get(views.size() - 1).findViewById(R.id.darkhorse_lv_account);
    }

    /** The popup the JS opens for the account it shows. */
    private ListView popup(String showing) throws InterruptedException {
        // mGot::add is the callback, so every answer from this popup lands in mGot, including
        // answers that come after the popup is rebuilt.
        mModule.showAccountDialog(showing, mGot::add);
        return shown();
    }

    private void deleteRow(ListView list, int position) throws InterruptedException {
        // getChildAt counts visible rows, so position matches the adapter position only while the
        // list is not scrolled.
        list.getChildAt(position).findViewById(R.id.darkhorse_iv_item_delete).performClick();
        // Confirms in the latest dialog, so this relies on the delete click having opened a
        // confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.drakhorse_tv_sure).performClick();
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void currentAccountListDeleteAndFirstIn() throws Exception {
        // setUp resets the first-in state, so this first answer does not depend on earlier tests.
        // Saving accounts alone leaves the flag true.
        assertArrayEquals(new Object[]{true}, js(cb -> mModule.isFirstIn(cb)));
        save("a1", "b2", "c3");
        assertArrayEquals(new Object[]{true}, js(cb -> mModule.isFirstIn(cb)));
        assertArrayEquals(new Object[]{"c3"}, js(cb -> mModule.getCurrentAccount(cb)));
        WritableArray list = (WritableArray) js(cb -> mModule.getAccountList(cb))[0];
        assertEquals(3, list.size());
        // Newest first: for the saves a1, b2, c3 the list is c3 at 0, b2 at 1 and a1 at 2.
        assertEquals("c3", list.getMap(0).getString("key"));
        assertEquals("a1", list.getMap(2).getString("key"));

        // Deleting a1, which is not current, answers 1 and leaves c3 current. Deleting c3, which
        // is current, moves current to b2, the next newest account.
        assertArrayEquals(new Object[]{1}, js(cb -> mModule.deleteAccount("a1", cb)));
        assertEquals("c3", current());
        assertArrayEquals(new Object[]{1}, js(cb -> mModule.deleteAccount("c3", cb)));
        assertEquals("b2", current());
        // Reads false after the account calls above, although it read true after merely saving
        // accounts.
        assertArrayEquals(new Object[]{false}, js(cb -> mModule.isFirstIn(cb)));
    }

    @Test
    public void popupPickRotateAndTouchOutside() throws Exception {
        save("a1", "b2");
        ListView list = popup("b2");
        // With b2 and a1 listed (b2 first), clicking row 1 answers {0, 1}: 0 for a pick, then the
        // picked position.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertArrayEquals(new Object[]{0, 1}, mGot.remove(0));
        // a rotation rebuilds the popup without answering; the same callback gets the answer
        list = popup("b2");
        // Copies the current configuration and changes only the orientation.
        Configuration landscape = new Configuration(mHost.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        mHostControl.configurationChange(landscape);
        // Runs the main looper 300 ms ahead so the configuration change and the popup rebuild
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(mGot.isEmpty());
        assertNotSame(list, shown());
        // A touch outside the rebuilt popup answers {-1, 0} through the callback given before the
        // rotation.
        shown().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertArrayEquals(new Object[]{-1, 0}, mGot.remove(0));
    }

    @Test
    public void popupDeleteAnswersTwoForTheShownAccountAndOneForTheLast() throws Exception {
        save("a1", "b2", "c3");
        ListView list = popup("c3");
        // Row 2 holds a1, not the shown account c3, so deleting it gives no answer and leaves 2
        // rows.
        deleteRow(list, 2);
        assertTrue(mGot.isEmpty());
        assertEquals(2, list.getAdapter().getCount());
        deleteRow(list, 0);
        // Row 0 holds c3, the shown account, so deleting it answers {2, 0, "c3"}, and current
        // moves to b2.
        assertArrayEquals(new Object[]{2, 0, "c3"}, mGot.remove(0));
        assertEquals("b2", current());
        // With "" shown and b2 the only account left, deleting b2 answers {1, 0, "b2"} and clears
        // the current account to "".
        deleteRow(popup(""), 0);
        assertArrayEquals(new Object[]{1, 0, "b2"}, mGot.remove(0));
        assertEquals("", current());
    }
}
