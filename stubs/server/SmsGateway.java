/*
 * Stand-in for the SMS gateway of the replacement backend (see BackendServer): sending a text is a
 * device's job, so the backend keeps the code it would send, and a run or a test reads it here.
 */
package server;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class SmsGateway {

    /** The last code per purpose and number, until it is used. */
    private final Map<String, String> codes = new HashMap<>();
    /** The last code sent to each number, whatever its purpose. */
    private final Map<String, String> lastCodes = new HashMap<>();
    /** Codes sent to each number on the day of sentDay. */
    private final Map<String, Integer> sentToday = new HashMap<>();
    private LocalDate sentDay = LocalDate.now();
    private final Random random = new Random();

    /**
     * The last code sent to the number (for any purpose), or null if none was sent.
     */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** How many codes the number has received today. */
    synchronized int sentToday(String phone) {
        if (!LocalDate.now().equals(sentDay)) {
            sentDay = LocalDate.now();
            sentToday.clear();
        }
        return sentToday.getOrDefault(phone, 0);
    }

    /**
     * Sends a new 4-digit code to the number; it replaces the previous code of that purpose.
     */
    synchronized String send(String phone, String purpose) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(purpose + ":" + phone, code);
        lastCodes.put(phone, code);
        sentToday.put(phone, sentToday(phone) + 1);
        return code;
    }

    /** Whether the code is the last one sent to the number for the purpose and not used yet. */
    synchronized boolean check(String phone, String purpose, String code) {
        return code != null && code.equals(codes.get(purpose + ":" + phone));
    }

    /** Uses up the code of the purpose: it is refused from now on. */
    synchronized void use(String phone, String purpose) {
        codes.remove(purpose + ":" + phone);
    }
}
