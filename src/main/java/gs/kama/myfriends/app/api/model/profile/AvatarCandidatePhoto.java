/*
 * Subclass of AvatarPhoto that adds no state or behaviour, only a separate type with its own
 * serialVersionUID.
 */
package gs.kama.myfriends.app.api.model.profile;

/**
 * Avatar candidate photo
 */
public class AvatarCandidatePhoto extends AvatarPhoto {
    private static final long serialVersionUID = 401309141945413618L;
}
