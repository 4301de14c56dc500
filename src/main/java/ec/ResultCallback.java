/*
 * Callback carrying a result code and a message; LoginActivity shows only the message.
 */
package ec;

public interface ResultCallback {
    void onResult(String code, String message);
}
