/*
 * Describes a wish type read by Jackson, with an id, a code and a message. It turns the code into
 * localized text by building keys of the form "$code.suffix" and passing them to
 * Localization.getString. A static lookup maps a numeric type id to a WishTypeResourceData bundle
 * of drawable and color resources. WishExpiration extends this class to reuse the fields and the
 * key helper.
 */
package gs.kama.myfriends.app.api.model.wish;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class WishType implements Serializable {

	/**
	 * The fields are protected so WishExpiration can use them; its constructor sets mCode
	 * directly.
	 */
	@JsonProperty("id")
	protected int mId;

	@JsonProperty("code")
	protected String mCode;

	@JsonProperty("message")
	protected String mMessage;

	public int getId() {
		return mId;
	}

	public String getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getLocalizedCode() {
		return getLocalizedCode(getCode());
	}

	/**
	 * Always prefixes "$", so the code "coffee" is looked up as "$coffee". Because the code goes
	 * through %s, a null code becomes "$null".
	 */
	public static String getLocalizedCode(String code) {
		return Localization.getString(String.format("$%s", code));
	}

	public String getWishTypeCreateOptionLocalized() {
		// For the code "coffee", this looks up "$coffee.createOption" and capitalizes the first
		// letter of the result. The next two methods follow the same pattern with other suffixes,
		// and the verb form is returned without capitalizing.
		return UIUtils.capitalizeFirstLetter(getLocalizedCode(String.format("%s.createOption", getCode())));
	}

	public String getWishTypeUserWishesToLocalized() {
		return UIUtils.capitalizeFirstLetter(getLocalizedCode(String.format("%s.userWishesTo", getCode())));
	}

	public String getWishTypeVerbLocalized() {
		return getLocalizedCode(String.format("%s.verb", getCode()));
	}

	public static class List extends ArrayList<WishType> {
	}

	@Override
	public String toString() {
		return "WishType{" +
				"id=" + mId +
				", code='" + mCode + '\'' +
				", message='" + mMessage + '\'' +
				'}';
	}

	/**
	 * Maps a type id to a resource bundle. Ids 1 to 15 each get their own icon drawable and color.
	 * Any other id, including 0 or a negative one, falls back to the same resources as id 1, so
	 * the result is never null. In every bundle the map icon is the shared pin and the two
	 * backgrounds are the same cloud and box drawables, so only the icon and the color change per
	 * type. A new object is built on every call.
	 */
	public static WishTypeResourceData getResourceWishType(int typeId) {
		WishTypeResourceData wtrd;

		switch (typeId) {
			// Each case passes arguments in constructor order: small icon, icon color slot, big
			// icon, map icon, color, outgoing background, then incoming background. The first
			// three slots all receive the same drawable.
			case 1:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_event,
						R.drawable.ic_wish_event, R.drawable.ic_wish_event,
						R.drawable.ic_wish_pin,
						R.color.wishesToVisitEvent,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 2:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_coffee,
						R.drawable.ic_wish_coffee, R.drawable.ic_wish_coffee,
						R.drawable.ic_wish_pin,
						R.color.wishesToDrinkCoffee,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 3:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_sport,
						R.drawable.ic_wish_sport, R.drawable.ic_wish_sport,
						R.drawable.ic_wish_pin,
						R.color.wishesToDoSport,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 4:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_walk,
						R.drawable.ic_wish_walk, R.drawable.ic_wish_walk,
						R.drawable.ic_wish_pin,
						R.color.wishesToWalk,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 5:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_eat,
						R.drawable.ic_wish_eat, R.drawable.ic_wish_eat,
						R.drawable.ic_wish_pin,
						R.color.wishesToEat,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 6:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_drink,
						R.drawable.ic_wish_drink, R.drawable.ic_wish_drink,
						R.drawable.ic_wish_pin,
						R.color.wishesToDrink,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 7:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_cinema,
						R.drawable.ic_wish_cinema, R.drawable.ic_wish_cinema,
						R.drawable.ic_wish_pin,
						R.color.wishesToMovie,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 8:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_newyear,
						R.drawable.ic_wish_newyear, R.drawable.ic_wish_newyear,
						R.drawable.ic_wish_pin,
						R.color.wishesNewYear,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 9:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_cristmas,
						R.drawable.ic_wish_cristmas, R.drawable.ic_wish_cristmas,
						R.drawable.ic_wish_pin,
						R.color.wishesChristmas,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 10:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_skates,
						R.drawable.ic_wish_skates, R.drawable.ic_wish_skates,
						R.drawable.ic_wish_pin,
						R.color.wishesSkate,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 11:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_ski,
						R.drawable.ic_wish_ski, R.drawable.ic_wish_ski,
						R.drawable.ic_wish_pin,
						R.color.wishesSki,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 12:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_glegi,
						R.drawable.ic_wish_glegi, R.drawable.ic_wish_glegi,
						R.drawable.ic_wish_pin,
						R.color.wishesGlintvein,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 13:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_snowflake,
						R.drawable.ic_wish_snowflake, R.drawable.ic_wish_snowflake,
						R.drawable.ic_wish_pin,
						R.color.wishesSnowball,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			// Uses the same color resource as id 13, so only the drawable differs between the two
			// types.
			case 14:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_snowman,
						R.drawable.ic_wish_snowman, R.drawable.ic_wish_snowman,
						R.drawable.ic_wish_pin,
						R.color.wishesSnowball,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			case 15:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_fireworks,
						R.drawable.ic_wish_fireworks, R.drawable.ic_wish_fireworks,
						R.drawable.ic_wish_pin,
						R.color.wishesFireworks,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;
			// Repeats the values of id 1, so an unknown id still yields a complete bundle.
			default:
				wtrd = new WishTypeResourceData(R.drawable.ic_wish_event,
						R.drawable.ic_wish_event, R.drawable.ic_wish_event,
						R.drawable.ic_wish_pin,
						R.color.wishesToVisitEvent,
						R.drawable.bg_message_cloud, R.drawable.bg_message_box);
				break;

		}

		return wtrd;

	}
}
