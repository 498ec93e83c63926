/*
 * Inherits all behaviour from ProductDetailNewActivity, adding nothing as a separate screen type.
 */
package com.privovex.onepurse.activity;

public class ProductDetailJiJinActivity extends ProductDetailNewActivity {

}
