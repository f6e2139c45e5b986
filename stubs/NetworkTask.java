/*
 * Stand-in for the SMS payment service, which is not part of this program. It sends nothing:
 * every send fails, and status reads "no" once the thread has run.
 */
public class NetworkTask extends Thread {
    /** "no" once a send has failed; GameScreen shows the failure and sets it back to "yes". */
    public static String status = null;

    public NetworkTask(String address, String text) {
    }

    public void run() {
        status = "no";
    }
}
