/*
 * Stand-in for the classroom server, which can't be had here: a small working replacement that
 * keeps the roster, who is present on which seat, and the quiz answers, and answers the client's
 * requests from that state.
 *
 *   java stubs/ClassServer.java [roster] [port]
 *
 * Listens on 127.0.0.1 (port 9005 by default) for one request per connection, "id,seat,device,
 * command" in EUC-KR, and answers one line "id,seat,device,reply". The roster holds one student
 * id a line. The teacher types on standard input: "choice N" starts a multiple-choice quiz of N
 * choices, "text" a written quiz, "stop" ends the quiz, "late" makes later check-ins late.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ClassServer {
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final int ROWS = 6, COLS = 12;

    static Set<String> roster;                                  // null until a roster is read
    static final Map<String, String> seatOf = new LinkedHashMap<>();  // present id -> seat
    static final Map<String, String> idOfDevice = new HashMap<>();    // device -> id
    static final Set<String> late = new LinkedHashSet<>();
    static boolean lateNow;
    static String quiz;                                         // "q", "p" or null
    static int choices;
    static final Map<String, String> answers = new HashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            roster = new LinkedHashSet<>();
            for (String line : Files.readAllLines(Path.of(args[0]))) {
                if (!line.isBlank()) roster.add(line.trim());
            }
            System.out.println("roster: " + roster.size() + " students");
        } else {
            System.out.println("no roster: attendance and quizzes answer 'book'");
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9005;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on 127.0.0.1:" + port);

        Thread console = new Thread(ClassServer::console);
        console.setDaemon(true);
        console.start();
        while (true) {
            try (Socket socket = server.accept()) {
                String request = read(socket);
                String answer = answer(request);
                System.out.println("<- " + request);
                System.out.println("-> " + answer);
                socket.getOutputStream().write((answer + "\n").getBytes(EUC_KR));
            } catch (IOException e) {
                System.out.println("!! " + e);
            }
        }
    }

    /** The client sends no line end: takes what arrives until the sender pauses. */
    static String read(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        socket.setSoTimeout(3000);
        try {
            for (int n; (n = in.read(buf)) > 0; socket.setSoTimeout(200)) {
                bytes.write(buf, 0, n);
            }
        } catch (SocketTimeoutException e) {
            // the request is whole once the client waits for the answer
        }
        return bytes.toString(EUC_KR);
    }

    static void console() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println(teacher(line.trim()));
            }
        } catch (IOException e) {
            System.out.println("!! " + e);
        }
    }

    static synchronized String teacher(String line) {
        String[] word = line.split("\\s+");
        switch (word[0]) {
            case "choice":
                try {
                    choices = Integer.parseInt(word[1]);
                } catch (RuntimeException e) {
                    return "usage: choice N";
                }
                quiz = "q";
                answers.clear();
                return "multiple-choice quiz of " + choices + " choices started";
            case "text":
                quiz = "p";
                answers.clear();
                return "written quiz started";
            case "stop":
                quiz = null;
                return "quiz stopped";
            case "late":
                lateNow = true;
                return "check-ins from now on are late";
            default:
                return "commands: choice N | text | stop | late";
        }
    }

    static synchronized String answer(String request) {
        String[] field = request.split(",", 4);
        if (field.length < 4) return "0,0,0,error";
        String id = field[0], seat = field[1], device = field[2], command = field[3];
        String kind = command.split("_", 2)[0];
        String rest = command.length() > kind.length() ? command.substring(kind.length() + 1) : "";
        String reply;
        switch (kind) {
            case "a":
                reply = attend(id, seat, device);
                if (seatOf.containsKey(id)) seat = seatOf.get(id);
                break;
            case "b":
                reply = "b_" + seatMap();
                break;
            case "q":
            case "p":
                reply = kind + "_" + quizAnswer(kind, id, rest);
                break;
            default:
                reply = kind + "_error";
        }
        return id + "," + seat + "," + device + "," + reply;
    }

    static String attend(String id, String seat, String device) {
        if (roster == null) return "a_book";
        if (!roster.contains(id)) return "a_id";
        if (seatOf.containsKey(id)) return "a_done_" + counts();
        String other = idOfDevice.get(device);
        if (other != null && !other.equals(id)) return "a_phone";
        if (seatOf.containsValue(seat)) return "a_seat";
        seatOf.put(id, seat);
        idOfDevice.put(device, id);
        if (lateNow) late.add(id);
        return (lateNow ? "a_late_" : "a_ok_") + counts();
    }

    /** Present on time, late, not yet present, roster size. */
    static String counts() {
        return (seatOf.size() - late.size()) + "_" + late.size() + "_"
                + (roster.size() - seatOf.size()) + "_" + roster.size();
    }

    /** One character a seat, row by row: seat RRCC at (RR-1)*12 + CC-1, 1 where someone sits. */
    static String seatMap() {
        char[] map = "0".repeat(ROWS * COLS).toCharArray();
        for (String seat : seatOf.values()) {
            try {
                int row = Integer.parseInt(seat.substring(0, 2));
                int col = Integer.parseInt(seat.substring(2, 4));
                if (row >= 1 && row <= ROWS && col >= 1 && col <= COLS) {
                    map[(row - 1) * COLS + col - 1] = '1';
                }
            } catch (RuntimeException e) {
                // a seat outside the grid takes no place on the map
            }
        }
        return new String(map);
    }

    static String quizAnswer(String kind, String id, String answer) {
        if (roster == null) return "book";
        if (!roster.contains(id)) return "id";
        if (!seatOf.containsKey(id)) return "check";
        if (quiz == null) return "no";
        if (!quiz.equals(kind)) return "fail";
        if (kind.equals("q")) {
            int n;
            try {
                n = Integer.parseInt(answer);
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1 || n > choices) return "num";
        }
        String before = answers.put(id, answer);
        if (before == null) return "ok";
        return before.equals(answer) ? "done" : "edit";
    }
}
