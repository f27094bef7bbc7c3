/* Replacement backend (see BackendServer): the money area. */
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

class FinanceApi {

    static void register(BackendServer server) {
        server.route("/financy/financy/getTodayWithdrawCount", call -> {
            LocalDate today = LocalDate.now();
            int count = 0;
            for (long time : call.user().withdrawTimes) {
                if (Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) {
                    count++;
                }
            }
            return UserApi.count(count);
        });
        server.route("/financy/financy/getWithdrawCount", call -> UserApi.count(call.user().withdrawTimes.size()));
        server.route("/financy/financy/isTraderOrNot", call -> UserApi.count(call.user().tradeCount));
    }
}
