// Stand-in for cocos2d-x's Cocos2dxEditText (cocos2d-x's Java part is not served here): the
// engine's text input field, a plain EditText.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
