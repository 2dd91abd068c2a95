/*
 * Holds a list of Tag entries, each with an id, image and name.
 */
package com.alsavex.yaoyaoclient.data;

import java.util.ArrayList;

public class TagList {
	public static class Tag {
		public String id;
		public String title_img;
		public String title_name;
	}

	public ArrayList<Tag> list;
}
