/*
 * Single-method callback an implementer uses to be told to refresh.
 */
package com.tordelia.pupolar.app.welfare;

/**
 * 刷新接口
 *
 */
public interface Refreshable {

    void onRefresh();
}
