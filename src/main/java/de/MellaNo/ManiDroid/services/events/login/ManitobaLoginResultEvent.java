/*
 * Reports the outcome of a login as a LoginStatus plus either a MischungxlLoginResponse or an
 * error message. Each constructor fills only one of the two, so the other getter returns null for
 * that event.
 */
package de.MellaNo.ManiDroid.services.events.login;

import de.zaltevio.mischungxl.rest.client.model.MischungxlLoginResponse;

public class ManitobaLoginResultEvent {
    private LoginStatus status;
    private MischungxlLoginResponse loginResult;
    private String errorMessage;

    /**
     * Used for failed attempts; loginResult stays null.
     */
    public ManitobaLoginResultEvent(LoginStatus status, String errorMessage) {
        this.errorMessage = errorMessage;
        this.status = status;
    }

    /**
     * Used when a response is available; errorMessage stays null.
     */
    public ManitobaLoginResultEvent(LoginStatus status, MischungxlLoginResponse loginResult) {
        this.status = status;
        this.loginResult = loginResult;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public MischungxlLoginResponse getLoginResult() {
        return loginResult;
    }

    public LoginStatus getStatus() {
        return status;
    }

    public enum LoginStatus{
        NO_CREDENTIALS,
        SUCCESS,
        FAILED,
        NO_CONNECTION,
        UNKNOWN
    }
}
