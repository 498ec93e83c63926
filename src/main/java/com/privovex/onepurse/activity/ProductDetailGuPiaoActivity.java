package com.privovex.onepurse.activity;

import android.app.Activity;

public class ProductDetailGuPiaoActivity extends Activity {

}
