/* Replacement backend (see BackendServer): the score and trade records area. */
package server;

public class TradeApi {

    static TradeApi register(BackendServer server) {
        return new TradeApi();
    }
}
