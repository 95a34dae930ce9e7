/*
 * Stand-in for the 360 game SDK's window activity (sign-in and billing service, not served here):
 * the SDK's intents name it; the stand-in Matrix answers them without opening it.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
