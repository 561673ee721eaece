// Stands in for the Linphone SDK's SubscriptionState (only named in a listener signature).
package org.linphone.core;

public enum SubscriptionState { None, OutoingInit, IncomingReceived, Pending, Active, Terminated, Error, Expiring }
