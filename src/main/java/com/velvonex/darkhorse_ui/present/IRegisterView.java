package com.velvonex.darkhorse_ui.present;

/**
 * RegisterPresent calls hideIvClear only after filling both fields.
 */
public interface IRegisterView extends IInputView {
    /**
     * Hides the clear icons after the fields were filled by code.
     */
    void hideIvClear();
}
