/*
 * Wraps one image URL string; Order keeps a list of these in task_img.
 */
package com.alsavex.yaoyaoclient.data;

import java.io.Serializable;

public class Img_url implements Serializable {
	private static final long serialVersionUID = 1L;
	public String img_url;
}
