package com.tordelia.pupolar.app.im;

/**
 *IM组件
 *
 */

public interface IMComponent {
}
