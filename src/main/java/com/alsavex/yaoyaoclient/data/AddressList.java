/*
 * Holds a list of AddressInfo entries under the field address.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class AddressList {
	public ArrayList<AddressInfo> address;
}
