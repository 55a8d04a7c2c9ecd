/*
 * Stand-in for the runtime of PermissionsDispatcher (not served by the registry here): only the
 * members that the app's *PermissionsDispatcher classes call.
 */
package permissions.dispatcher;

/**
 * A request whose call goes ahead once its permissions are granted.
 */
public interface GrantableRequest extends PermissionRequest {

    void grant();
}
