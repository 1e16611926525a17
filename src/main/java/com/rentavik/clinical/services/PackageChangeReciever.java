/*
 * Declares a receiver that adds nothing to what AutoSignReceiver provides.
 */
package com.rentavik.clinical.services;

public class PackageChangeReciever extends AutoSignReceiver {

}
