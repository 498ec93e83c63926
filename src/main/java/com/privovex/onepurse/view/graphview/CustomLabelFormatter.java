/*
 * Callback that GraphView asks for every axis label; isValueX tells X labels from Y labels.
 */
package com.privovex.onepurse.view.graphview;

/**
 * 自定义坐标文字，返回 null 时使用默认格式
 */
public interface CustomLabelFormatter {
	String formatLabel(double value, boolean isValueX);
}
