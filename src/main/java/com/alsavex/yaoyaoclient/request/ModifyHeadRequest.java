/*
 * Builds an upload request to the uploadUserHead action; unlike the GET requests it hands
 * name/value pairs to setPostParam, and it reads the reply into ImageData.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageData;

public class ModifyHeadRequest extends BaseUploadRequest {
	static public class Input {
		public String user_id;
		public String file;
	}

	/**
	 * Returns an empty Input whose user_id and file both start as null.
	 */
	public static Input getRawInput() {
		return new Input();
	}

	public ModifyHeadRequest(Context context) {
		super(context);
	}

	public ModifyHeadRequest(Context ctx, Input i, Class<ImageData> out_cls) {
		super(ctx);

		url = DomainManager.instance().getMainDomain() + "member&act=uploadUserHead";
		setOutClass(out_cls);

		setPostParam(parseParams(i));
	}

	private String[][] parseParams(Input i) {
		return new String[][]{
				{"user_id", i.user_id},
				{"file", i.file}
			};
	}
	
	/**
	 * Looks up the "file" key, the same name parseParams gives to Input.file.
	 */
	public String getImgPath(){
		return param.get("file");
	}
}
