package stubserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;

/** The stand-in server's fixed data set and the rules that turn it into tickets, dates and prices. */
class Data {
    static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    static final int DAYS = 30;

    /** code -> name, exactly as keyCities and get_city give them (IKA is stripped by the app). */
    static final String[][] CITIES = {
            {"THR", "تهران"}, {"IKA", "تهران امام خمینی"}, {"MHD", "مشهد"}, {"SYZ", "شیراز"},
            {"IFN", "اصفهان"}, {"TBZ", "تبریز"}, {"KIH", "کیش"}, {"IST", "استانبول"}};

    /** from, to, base fare in Toman */
    static final String[][] FLIGHTS = {
            {"THR", "MHD", "1250000"}, {"MHD", "THR", "1230000"}, {"THR", "SYZ", "1400000"}, {"SYZ", "THR", "1380000"},
            {"THR", "KIH", "1600000"}, {"KIH", "THR", "1550000"}, {"MHD", "SYZ", "1500000"}, {"SYZ", "MHD", "1500000"},
            {"THR", "IFN", "900000"}, {"IFN", "THR", "880000"}, {"IKA", "IST", "9000000"}, {"IST", "IKA", "9400000"}};
    static final String[][] TRAINS = {
            {"THR", "MHD", "650000"}, {"MHD", "THR", "650000"}, {"THR", "IFN", "350000"}, {"IFN", "THR", "350000"},
            {"THR", "TBZ", "500000"}, {"TBZ", "THR", "500000"}};
    /** code, name, logo key */
    static final String[][] AIRLINES = {{"IR", "ایران ایر", "iranair"}, {"W5", "ماهان", "mahan"},
            {"EP", "آسمان", "aseman"}, {"ZV", "زاگرس", "zagros"}};
    static final String[][] RAIL = {{"RJ", "رجا", "raja"}, {"FD", "فدک", "fadak"}, {"SF", "صفیر", "safir"}};
    static final String[] PLANES = {"Airbus 320", "Fokker 100", "MD-88", "Boeing 737"};
    /** ticket type, class code, seller id; type with "warranty" is booked in the app */
    static final String[][] KINDS = {{"warranty|normal", "Y", "1"}, {"warranty|bclass", "C", "1"},
            {"normal", "Y", "7"}, {"warranty|system-normal", "Y", "1"}};
    static final String[] WEEKDAYS = {"دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};

    /** package id, name, links, days, agency price, person price, disposable (Toman) */
    static final String[][] PACKAGES = {{"1", "بسته یک ماهه", "30", "30", "90000", "50000", "0"},
            {"2", "بسته سه ماهه", "100", "90", "240000", "130000", "0"},
            {"3", "بسته یک روزه", "3", "1", "15000", "10000", "1"}};
    /** wallet charge code, amount (Toman), created, expires (epoch seconds) */
    static final String[][] CHARGE_CODES = {{"GIFT50000", "50000", "1767225600", "1924992000"},
            {"WELCOME20000", "20000", "1767225600", "1924992000"}};
    /** coupon code -> package id, percent off */
    static final String[][] COUPONS = {{"off20", "1", "20"}};

    /** hotel city id, name */
    static final String[][] HOTEL_CITIES = {{"1", "تهران"}, {"2", "مشهد"}, {"3", "شیراز"}};
    /** id, city id, name, star, address, description, coordinate */
    static final String[][] HOTELS = {
            {"101", "1", "هتل آزادی", "5", "تهران، بزرگراه چمران", "هتل پنج ستاره با چشم انداز البرز", "35.7796,51.3807"},
            {"102", "1", "هتل فردوسی", "4", "تهران، خیابان فردوسی", "هتل چهار ستاره در مرکز شهر", "35.6961,51.4189"},
            {"201", "2", "هتل درویشی", "5", "مشهد، بلوار امام رضا", "نزدیک حرم", "36.2850,59.6130"},
            {"202", "2", "هتل مشهد", "3", "مشهد، خیابان امام رضا", "هتل سه ستاره اقتصادی", "36.2880,59.6050"},
            {"301", "3", "هتل چمران", "5", "شیراز، بلوار چمران", "هتل پنج ستاره با باغ", "29.6330,52.5150"}};
    static final String[] HOTEL_FACILITIES = {"اینترنت", "پارکینگ", "رستوران", "استخر", "صبحانه"};
    /** suffix, name, type, capacity, price factor (% of the hotel's base), units */
    static final String[][] ROOMS = {{"S", "اتاق یک تخته", "single", "1", "70", "2"},
            {"D", "اتاق دو تخته", "double", "2", "100", "3"}, {"T", "اتاق سه تخته", "triple", "3", "135", "1"}};

    /** country, city code, city name, station code, station name, area type, address, phone */
    static final String[][] STATIONS = {
            {"TR", "IST", "استانبول", "IST01", "فرودگاه استانبول", "airport", "Istanbul Airport, Arnavutkoy", "+902120000001"},
            {"TR", "IST", "استانبول", "IST02", "تکسیم", "city", "Taksim Square 1", "+902120000002"},
            {"AE", "DXB", "دبی", "DXB01", "فرودگاه دبی", "airport", "Dubai Intl Airport T3", "+97140000001"},
            {"GE", "TBS", "تفلیس", "TBS01", "فرودگاه تفلیس", "airport", "Tbilisi Intl Airport", "+99532000001"}};
    /** category code, name, sample, seats, doors, bags, automatic, fuel, km, min age, Toman per day, stations */
    static final String[][] CARS = {
            {"ECMR", "Economy", "Fiat Egea", "5", "4", "2", "false", "Petrol", "300", "21", "1800000", "IST01 IST02 TBS01"},
            {"CDAR", "Compact", "Toyota Corolla", "5", "4", "3", "true", "Petrol", "unlimited", "23", "2600000", "IST01 DXB01"},
            {"SFAR", "SUV", "Nissan X-Trail", "5", "5", "4", "true", "Diesel", "unlimited", "25", "4200000", "DXB01 TBS01 IST01"}};

    static final String HELP = "<h3>راهنما</h3><p>مبدا، مقصد و تاریخ را انتخاب کنید و بلیت را جستجو کنید."
            + " رزرو از اعتبار کیف پول یا درگاه بانک پرداخت می شود.</p>";
    static final String ABOUT = "<h3>درباره ما</h3><p>نسخه آزمایشی سرویس جستجو و رزرو سفر.</p>";

    static String cityName(String code) {
        for (String[] c : CITIES) if (c[0].equals(code)) return c[1];
        return null;
    }

    static LocalDate today() {
        return LocalDate.now(TEHRAN);
    }

    /** Gregorian to Jalali, yyyy-MM-dd zero padded. */
    static String jalali(LocalDate g) {
        int[] sum = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = g.getYear(), gm = g.getMonthValue(), gd = g.getDayOfMonth();
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + sum[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%04d-%02d-%02d", jy, jm, jd);
    }

    /** The day among the bookable ones whose Jalali form is s, or null. */
    static LocalDate fromJalali(String s) {
        for (int i = -1; i <= DAYS + 30; i++) {
            LocalDate d = today().plusDays(i);
            if (s != null && jalali(d).equals(s.trim())) return d;
        }
        return null;
    }

    static String weekday(LocalDate d) {
        DayOfWeek w = d.getDayOfWeek();
        return WEEKDAYS[w.getValue() - 1];
    }

    static String[][] routes(boolean train) {
        return train ? TRAINS : FLIGHTS;
    }

    static String[] route(String from, String to, boolean train) {
        for (String[] r : routes(train)) if (r[0].equals(from) && r[1].equals(to)) return r;
        return null;
    }

    /**
     * Tickets on one route and day, departures still ahead, each with the seats left after
     * reservations. Fares vary with the weekday and the carrier; seats with the day.
     */
    static List<JSONObject> tickets(String from, String to, LocalDate day, boolean train, State st, String base) {
        List<JSONObject> out = list();
        String[] r = route(from, to, train);
        if (r == null || day == null) return out;
        int ri = java.util.Arrays.asList(routes(train)).indexOf(r), di = (int) (day.toEpochDay() % 97);
        int n = train ? 3 : 4;
        for (int i = 0; i < n; i++) {
            String[] co = train ? RAIL[(i + ri) % RAIL.length] : AIRLINES[(i + ri) % AIRLINES.length];
            String[] kind = train ? (i == 2 ? KINDS[2] : new String[]{i == 1 ? "warranty|train-men" : "warranty|train-family", i == 1 ? "2" : "1", "1"}) : KINDS[i];
            int hour = (train ? 7 : 6) + i * (train ? 6 : 4), minute = (ri * 10 + i * 15) % 60;
            long ts = day.atTime(hour, minute).atZone(TEHRAN).toEpochSecond();
            if (ts <= System.currentTimeMillis() / 1000) continue;
            int price = Integer.parseInt(r[2]) + (i * 3 - 4) * 40000 + ((di * 37 + ri * 11 + i * 7) % 5) * 25000;
            if (day.getDayOfWeek() == DayOfWeek.THURSDAY || day.getDayOfWeek() == DayOfWeek.FRIDAY) price += price / 10;
            if (kind[1].equals("C")) price += price / 2;
            price = price / 1000 * 1000;
            String flight = co[0] + ((train ? 300 : 400) + ri * 10 + i);
            String key = kind[2] + ":" + flight + ":" + ts;
            int seats = train ? 40 + (di + i) % 20 : (di * 3 + i * 5 + ri) % 10;
            int left = seats - st.sold.getOrDefault(key, 0);
            if (left <= 0) continue;
            JSONObject t = obj("server_id", kind[2], "realprice", kind[0].contains("warranty") ? "1" : "0",
                    "airplane", train ? "قطار " + co[1] : PLANES[i], "available", String.valueOf(left), "type", kind[0],
                    "url", base + "/seller/?flight=" + flight, "discount", "0", "finalprice", String.valueOf(price),
                    "flight", flight, "airlineico", co[2], "airline", co[1],
                    "time", String.format("%02d:%02d", hour, minute), "price", String.valueOf(price + price / 20),
                    "description", train ? "کوپه ۴ نفره" : "", "ts", String.valueOf(ts), "classCode", kind[1],
                    "id", key, "fromcity", from, "tocity", to);
            // The family wagon sells four-berth coupes; the men's wagon has open seats.
            if (train) StubServer.put(StubServer.put(t, "is_compartment", i == 0), "coupe_capacity", i == 0 ? 4 : 0);
            out.add(t);
        }
        return out;
    }

    /** The ticket the app sends back (server_id, flight, ts), or null when gone. */
    static JSONObject ticket(String from, String to, String serverId, String flight, String ts, State st, String base) {
        try {
            LocalDate day = java.time.Instant.ofEpochSecond(Long.parseLong(ts)).atZone(TEHRAN).toLocalDate();
            for (boolean train : new boolean[]{false, true})
                for (JSONObject t : tickets(from, to, day, train, st, base))
                    if (t.optString("flight").equals(flight) && t.optString("ts").equals(ts)
                            && (serverId == null || t.optString("server_id").equals(serverId))) {
                        StubServer.put(t, "train", train);
                        return t;
                    }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    static String[] hotel(String id) {
        for (String[] h : HOTELS) if (h[0].equals(id)) return h;
        return null;
    }

    /** The hotel's base nightly price (Rial) for a double room. */
    static int hotelBase(String[] h) {
        return 6_000_000 + Integer.parseInt(h[3]) * 4_000_000 + Integer.parseInt(h[0]) % 7 * 500_000;
    }

    /** Price of one room for the nights from check-in (Rial); Thursday and Friday nights cost 15% more. */
    static int roomTotal(String[] h, String[] room, LocalDate in, int nights) {
        int daily = roomDaily(h, room), total = 0;
        for (int i = 0; i < nights; i++) {
            DayOfWeek w = in.plusDays(i).getDayOfWeek();
            total += w == DayOfWeek.THURSDAY || w == DayOfWeek.FRIDAY ? daily + daily * 15 / 100 : daily;
        }
        return total;
    }

    static int roomDaily(String[] h, String[] room) {
        return hotelBase(h) / 100 * Integer.parseInt(room[4]) / 1000 * 1000;
    }

    static String[] room(String code) {
        for (String[] rm : ROOMS)
            for (String[] h : HOTELS)
                if ((h[0] + "-" + rm[0]).equals(code)) return rm;
        return null;
    }

    /** The update download: an empty archive standing in for the app package. */
    static byte[] apk() throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new java.util.zip.ZipOutputStream(out).close();
        return out.toByteArray();
    }

    private static final Map<String, byte[]> PNG = new java.util.HashMap<>();

    /** A small solid picture, its colour taken from the path, made here (nothing is fetched). */
    static synchronized byte[] png(String path) throws java.io.IOException {
        byte[] b = PNG.get(path);
        if (b != null) return b;
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 96, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        PNG.put(path, b = out.toByteArray());
        return b;
    }
}
