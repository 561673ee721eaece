// Stands in for the Linphone SDK's Reason (why a call was refused or ended).
package org.linphone.core;

public enum Reason { None, Declined, Busy, NotAnswered }
