/*
 * Empty supertype letting NotifierManager keep different notifiers in one list.
 */
package com.tordelia.pupolar.app.notifier;

public class BaseNotifier {
}
