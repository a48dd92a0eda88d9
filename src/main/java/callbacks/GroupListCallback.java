package callbacks;

import com.zentalia.mrm.newgroup.Group;

/** Receives the group built from the speakers chosen in the group dialog. */
public interface GroupListCallback {
    void onSuccess(Group group);

    void onFailure(Exception e);
}
