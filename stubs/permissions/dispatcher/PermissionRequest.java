/*
 * Stand-in for the runtime of PermissionsDispatcher (not served by the registry here): only the
 * members that the app's *PermissionsDispatcher classes call.
 */
package permissions.dispatcher;

/**
 * A permission request that waits for the user's answer to its rationale.
 */
public interface PermissionRequest {

    void proceed();

    void cancel();
}
