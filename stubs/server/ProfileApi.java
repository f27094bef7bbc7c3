/* Replacement backend (see BackendServer): the profile area. */
package server;

class ProfileApi {

    static void register(BackendServer server) {
    }
}
