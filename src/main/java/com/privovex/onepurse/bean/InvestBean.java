/*
 * Declares no fields or methods.
 */
package com.privovex.onepurse.bean;

public class InvestBean {
}
