// Stands in for the Linphone SDK's PublishState (only named in a listener signature).
package org.linphone.core;

public enum PublishState { None, Progress, Ok, Error, Expiring, Cleared }
