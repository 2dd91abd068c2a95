package com.alsavex.yaoyaoclient.intent;

import com.alsavex.yaoyaoclient.photo.ChoosePhotoIntentBuilder;

public class LKIntentFactory {

	/**
	 * Passes the caller's address through unchanged, for addresses not fixed below.
	 */
	public static BaseIntentBuilder geneCommonBuilder(String uri) {
		return new BaseIntentBuilder(uri);
	}

	public static BaseIntentBuilder geneRealInfoBuilder() {
		return new BaseIntentBuilder("rrpt://realinfo");
	}

	public static BaseIntentBuilder geneHomeBuilder() {
		return new BaseIntentBuilder("rrpt://home");
	}
	/**
	 * Same address as geneHomeBuilder, but the GoHomeBuilder return type adds setType.
	 */
	public static GoHomeBuilder geneHomeWithParamBuilder() {
		return new GoHomeBuilder("rrpt://home");
	}

	public static BaseIntentBuilder geneCityBuilder() {
		return new BaseIntentBuilder("rrpt://city");
	}

	public static BaseIntentBuilder geneMessageBuilder() {
		return new BaseIntentBuilder("rrpt://message");
	}

	public static BaseIntentBuilder geneSettingBuilder() {
		return new BaseIntentBuilder("rrpt://setting");
	}
	public static ManageAddressBuilder geneManageAddressBuilder() {
		return new ManageAddressBuilder("rrpt://manageaddress");
	}
	public static AboutMeBuilder geneAboutMeBuilder() {
		return new AboutMeBuilder("rrpt://aboutme");
	}

	public static BaseIntentBuilder geneApplyBuilder() {
		return new BaseIntentBuilder("rrpt://apply");
	}
	public static HelpToDoBuilder geneHelpToDoDetailBuilder() {
		return new HelpToDoBuilder("rrpt://helptodo");
	}
	public static BaseIntentBuilder geneSentOrderBuilder() {
		return new BaseIntentBuilder("rrpt://sentorder");
	}
	public static BaseIntentBuilder geneReceiveOrderBuilder() {
		return new BaseIntentBuilder("rrpt://receiveorder");
	}

	/**
	 * WebIntentBuilder makes an ACTION_VIEW intent whose data is this address, so getUrl and
	 * getTitle can fall back to its query parameters.
	 */
	public static WebIntentBuilder geneWebIntentBuilder() {
		return new WebIntentBuilder("rrpt://web");
	}

	public static ChoosePhotoIntentBuilder geneChoosePhotoBuilder() {
		return new ChoosePhotoIntentBuilder("rrpt://choosephoto");
	}
	public static BaseIntentBuilder geneMyAccountBuilder() {
		return new BaseIntentBuilder("rrpt://myaccount");
	}
	public static BaseIntentBuilder genetRechargeBuilder() {
		return new BaseIntentBuilder("rrpt://recharge");
	}

	public static BaseIntentBuilder genetLoginBuilder() {
		return new BaseIntentBuilder("rrpt://login");
	}

	public static LoginBuilder genetLoginWithParamBuilder() {
		return new LoginBuilder("rrpt://login");
	}

	public static OrderDetailsBuilder geneOrderDetailsBuilder() {
		return new OrderDetailsBuilder("rrpt://orderdetails");
	}
	public static RunnerDetailsBuilder geneRunnerDetailsBuilder() {
		return new RunnerDetailsBuilder("rrpt://runnerdetails");
	}
	public static EditAddressBuilder geneEditAddressBuilder() {
		return new EditAddressBuilder("rrpt://editaddress");
	}
	public static MyCollectBuilder geneCollectBuilder() {
		return new MyCollectBuilder("rrpt://collect");
	}
	public static CouponBuilder geneCouponBuilder() {
		return new CouponBuilder("rrpt://redbag");
	}
	/**
	 * Reuses CouponBuilder for the comment list, so the same "type", "setTaskId" and "type1" keys
	 * apply.
	 */
	public static CouponBuilder geneMyCommentBuilder() {
		return new CouponBuilder("rrpt://mycomment");
	}

	public static GetMoneyBuilder geneGetMoneyBuilder() {
		return new GetMoneyBuilder("rrpt://getmoney");
	}
	public static CommentOrderBuilder geneCommentOrderBuilder() {
		return new CommentOrderBuilder("rrpt://commentorder");
	}

	public static BaseIntentBuilder genePayBuilder() {
		return new BaseIntentBuilder("rrpt://pay");
	}
	/**
	 * Typed counterpart of genePayBuilder on the same address, giving access to the tip, "PaokeId"
	 * and order setters.
	 */
	public static PayBuilder genePayBuilderWithParam() {
		return new PayBuilder("rrpt://pay");
	}
	public static BaseIntentBuilder genetPayMarginBuilder() {
		return new BaseIntentBuilder("rrpt://margin");
	}
	public static ChooeseRunnerBuilder geneChooseRunnerBuilder() {
		return new ChooeseRunnerBuilder("rrpt://chooserunner");
	}
	public static BaseIntentBuilder geneH5Builder() {
		return new BaseIntentBuilder("rrpt://h5apply");
	}

	public static HomeBuiler geneHomeBuiler() {
		return new HomeBuiler("rrpt://home");
	}

	public static BaseIntentBuilder geneShareBuilder(){
		return new BaseIntentBuilder("rrpt://shareit");
	}
}
