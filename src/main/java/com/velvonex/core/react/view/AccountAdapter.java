/*
 * Supplies rows for an account drop-down: each row is inflated from the item layout, shows the
 * UserInfo's account and carries a delete icon. Clicks on the icon go to the optional
 * OnItemClickListener with the row's position, and row clicks are left to the ListView. Rows are
 * recycled through a ViewHolder stored in the view tag.
 */
package com.velvonex.core.react.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.darkhorse_res.R;

import java.util.List;

/**
 * 账号下拉列表：每行显示账号和删除按钮，点击删除按钮回调OnItemClickListener，点击整行由ListView处理。
 */
public class AccountAdapter extends BaseAdapter {

    /**
     * Receives the position of the row whose delete icon was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Activity mActivity;
    private List<UserInfo> mUserInfos;
    private OnItemClickListener mOnItemClickListener;

    public AccountAdapter(Activity activity, List<UserInfo> userInfos) {
        mActivity = activity;
        mUserInfos = userInfos;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows and getItem and getView
        // are not reached.
        return mUserInfos == null ? 0 : mUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The child views are inflated and cached only for a new row; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.darkhorse_item_account, parent, false);
            holder = new ViewHolder();
            holder.tvAccount = (TextView) convertView.findViewById(R.id.darkhorse_tv_item_account);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.darkhorse_iv_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvAccount.setText(mUserInfos.get(position).getUserAccount());
        // The listener is set on every bind so a recycled row reports its current position, not
        // the one it was first built for.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after the rows were built still
                // receives clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tvAccount;
        ImageView ivDelete;
    }
}
