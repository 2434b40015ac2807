// Part of the server stand-in (see AppServer): users, SMS codes, log-in and passwords.
package stubserver;

public class AccountApi {

    static void register() {
    }
}
