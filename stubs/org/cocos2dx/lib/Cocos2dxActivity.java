// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is not served
// here): a plain Activity that a game's activity extends.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
