/*
 * Serves canned hotel, payment and rent-a-car routes from shared State, dispatching on area/name
 * and returning null for any unlisted route. A hotel booking moves through states: rooms stores a
 * draft, tempReserve adds room, passengers, member and total and marks it temp (creating a member
 * and login token for an unknown user), and confirm, which needs temp, rechecks free rooms,
 * deducts member credit unless payed is set and marks it confirmed with a PNR and voucher link.
 * Credit is compared as credit times ten against the Rial total. Rent-a-car stations and search
 * need a token issued by login.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.put;

/**
 * The hotel REST API (/hotel/...), the payment API (/payments/...), both in the
 * {code, message_fa, data} envelope with Rial amounts, and the rent-a-car API (/rentapi/...,
 * resultcode 1 = ok).
 */
class Rest {
    private final State st;

    Rest(StubServer s) {
        this.st = s.st;
    }

    Object handle(String area, String name, String id, StubServer.Req r) throws Exception {
        if (id != null) r.q.put("_id", id);
        switch (area + "/" + name) {
            case "hotel/cities":
                JSONArray c = new JSONArray();
                for (String[] hc : Data.HOTEL_CITIES) c.put(obj("id", hc[0], "name", hc[1]));
                return ok(obj("cities", c));
            case "hotel/offers": case "hotel/suggestions":
                return offers();
            case "hotel/search": case "hotel/searchHotels":
                return search(r);
            case "hotel/rooms": case "hotel/searchRooms": case "hotel/room":
                return rooms(r);
            case "hotel/temp_reserve": case "hotel/tempReserve":
                return tempReserve(r);
            case "hotel/confirm": case "hotel/confirmReserve": case "hotel/confirm_reserve":
                return confirm(r);
            case "hotel/reserveReport": case "hotel/reserve_report": case "hotel/reservations":
                return report(r);
            case "hotel/voucher":
                JSONObject v = st.hotelReserves.get(r.p("_id", ""));
                return v == null || !v.optString("status").equals("confirmed") ? null
                        : Legacy.page(v.optString("hotel_name") + " — " + v.optString("pnr"), null);
            case "payments/check_credit": case "payments/checkCredit": case "payments/credit":
                return checkCredit(r);
            case "payments/request": case "payments/requestBankPayment": case "payments/bank":
                return bankRequest(r);
            case "payments/details":
                JSONObject h = hres(r);
                return h == null ? err("رزرو یافت نشد") : ok(obj("reserve", obj("id", h.optString("id"),
                        "payed", h.optBoolean("payed"), "status", h.optString("status"), "amount", h.optInt("total"))));
            case "payments/pay":
                JSONObject p = hres(r);
                return Legacy.page(p == null ? "رزرو یافت نشد" : "درگاه پرداخت: " + p.optInt("bank_amount")
                        + " ریال (در انتظار پرداخت)", p == null ? null : p.optString("callback"));
            case "rentapi/login":
                String t = st.code(12);
                st.rentTokens.put(t, "");
                return obj("resultcode", 1, "token", t);
            case "rentapi/stations":
                return stations(r);
            case "rentapi/search": case "rentapi/searchTrips": case "rentapi/trips":
                return rentSearch(r);
            case "rentapi/ways":
                return rentWays();
        }
        return null;
    }

    private static JSONObject ok(Object data) {
        return obj("code", 200, "message_fa", "", "data", data);
    }

    private static JSONObject err(String message) {
        return obj("code", 400, "message_fa", message, "data", new JSONObject());
    }

    // ---- hotels ----

    private static int free(State st, String[] h, String[] room, LocalDate in, int nights) {
        int used = 0;
        for (JSONObject o : st.hotelReserves.values())
            if (o.optString("status").equals("confirmed") && o.optString("room_code").equals(h[0] + "-" + room[0])) {
                LocalDate oin = LocalDate.parse(o.optString("check_in"));
                if (oin.isBefore(in.plusDays(nights)) && in.isBefore(oin.plusDays(o.optInt("nights")))) used++;
            }
        return Integer.parseInt(room[5]) - used;
    }

    /** Rooms of hotel h that take the party for all the nights. */
    private List<String[]> fit(String[] h, LocalDate in, int nights, int people) {
        List<String[]> out = list();
        for (String[] rm : Data.ROOMS)
            if (Integer.parseInt(rm[3]) >= people && free(st, h, rm, in, nights) > 0 && !(rm[0].equals("T") && h[3].equals("3")))
                out.add(rm);
        return out;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private Object offers() {
        JSONArray a = new JSONArray();
        LocalDate in = Data.today().plusDays(1);
        for (String[] hc : Data.HOTEL_CITIES) {
            String[] best = null;
            int min = Integer.MAX_VALUE;
            for (String[] h : Data.HOTELS)
                if (h[1].equals(hc[0]))
                    for (String[] rm : fit(h, in, 1, 2))
                        if (Data.roomTotal(h, rm, in, 1) < min) {
                            min = Data.roomTotal(h, rm, in, 1);
                            best = h;
                        }
            if (best != null) a.put(obj("city_id", hc[0], "hotel_name", best[2], "price", min, "nights", 1, "count", 1));
        }
        return ok(a);
    }

    private JSONArray images(String[] h, String base) {
        JSONArray a = new JSONArray();
        for (int i = 1; i <= 3; i++) a.put(base + "/images/hotels/" + h[0] + "_" + i + ".jpg");
        return a;
    }

    private Object search(StubServer.Req r) {
        LocalDate in = date(r.p("check_in checkin checkIn start_date date", ""));
        int nights = r.i("nights night", 1), people = r.i("adults adult", 2) + r.i("children child childs", 0);
        String city = r.p("city_id cityId city id", "");
        if (in == null || in.isBefore(Data.today()) || nights < 1) return err("تاریخ ورود نامعتبر است");
        List<JSONObject> hotels = list();
        for (String[] h : Data.HOTELS) {
            if (!h[1].equals(city)) continue;
            int min = Integer.MAX_VALUE;
            for (String[] rm : fit(h, in, nights, people)) min = Math.min(min, Data.roomTotal(h, rm, in, nights));
            if (min != Integer.MAX_VALUE)
                hotels.add(obj("hotel_id", h[0], "application_id", "1", "hotel_name", h[2], "address", h[4], "star",
                        Integer.parseInt(h[3]), "min_price", min, "description", h[5], "coordinate", h[6], "images", images(h, r.base())));
        }
        hotels.sort((a, b) -> a.optInt("min_price") - b.optInt("min_price"));
        return ok(obj("hotels", StubServer.arr(hotels)));
    }

    private Object rooms(StubServer.Req r) {
        String[] h = Data.hotel(r.p("hotel_id hotelId id", ""));
        LocalDate in = date(r.p("check_in checkin checkIn start_date date", ""));
        int nights = r.i("nights night", 1), adults = r.i("adults adult", 2), children = r.i("children child childs", 0);
        if (h == null || in == null || nights < 1) return err("هتل یافت نشد");
        JSONArray rooms = new JSONArray();
        for (String[] rm : fit(h, in, nights, adults + children))
            rooms.put(obj("room_code", h[0] + "-" + rm[0], "room_name", rm[1], "room_type", rm[2],
                    "facilities", rm[3].equals("1") ? "[صبحانه, تلویزیون]" : "[صبحانه, تلویزیون, مینی بار]",
                    "description", "ظرفیت " + rm[3] + " نفر", "price", Data.roomTotal(h, rm, in, nights), "daily_price", Data.roomDaily(h, rm)));
        JSONArray fac = new JSONArray();
        for (int i = 0; i < Data.HOTEL_FACILITIES.length - (h[3].equals("5") ? 0 : 2); i++) fac.put(Data.HOTEL_FACILITIES[i]);
        String id = st.nextId();
        st.hotelReserves.put(id, obj("id", id, "hotel_id", h[0], "hotel_name", h[2], "check_in", in.toString(), "nights", nights,
                "adults", adults, "children", children, "status", "draft", "payed", false, "created", State.now()));
        return ok(obj("reserve_id", id, "hotels", new JSONArray().put(obj("hotel_name", h[2], "star", Integer.parseInt(h[3]),
                "facilities", fac, "address", h[4], "description", h[5], "coordinate", h[6], "images", images(h, r.base()), "rooms", rooms))));
    }

    private JSONObject hres(StubServer.Req r) {
        return st.hotelReserves.get(r.p("reserve_id reserveId _id id", ""));
    }

    private Object tempReserve(StubServer.Req r) throws Exception {
        JSONObject h = hres(r);
        if (h == null || h.optString("status").equals("confirmed")) return err("رزرو یافت نشد");
        String[] hotel = Data.hotel(h.optString("hotel_id")), rm = Data.room(r.p("room_code roomCode", ""));
        String code = r.p("room_code roomCode", "");
        LocalDate in = LocalDate.parse(h.optString("check_in"));
        int nights = h.optInt("nights");
        if (rm == null || !code.startsWith(hotel[0] + "-") || free(st, hotel, rm, in, nights) <= 0
                || Integer.parseInt(rm[3]) < h.optInt("adults") + h.optInt("children"))
            return err("این اتاق دیگر موجود نیست");
        JSONArray pax = new JSONArray(r.p("passengers", "[]"));
        if (pax.length() == 0) return err("مسافری وارد نشده است");
        String who = r.p("user member_id memberId mobile email username login", "");
        JSONObject m = st.members.get(who);
        String token = null;
        if (m == null) {
            m = st.byLogin(who);
            if (m == null && State.mobileKey(who).length() != 10 && !who.contains("@")) return err("شماره موبایل نامعتبر است");
            if (m == null) m = who.contains("@") ? st.addMember("", who, "", "", "", false) : st.addMember(who, null, "", "", "", false);
            token = st.newToken();
            st.tokens.put(token, m.optString("id"));
        }
        int total = Data.roomTotal(hotel, rm, in, nights);
        for (Object[] kv : new Object[][]{{"room_code", code}, {"room_name", rm[1]}, {"member_id", m.optString("id")},
                {"passengers", pax}, {"email", r.p("email", "")}, {"total", total}, {"status", "temp"}})
            put(h, (String) kv[0], kv[1]);
        JSONObject data = obj("online_reserve", !hotel[0].equals("202"), "member_id", m.optString("id"),
                "total_price", obj("IRR", total), "hotel", new JSONArray().put(obj("rooms", new JSONArray().put(obj("daily_price", Data.roomDaily(hotel, rm))))));
        if (token != null) put(data, "token", token);
        return ok(data);
    }

    private JSONObject payer(StubServer.Req r, JSONObject h) {
        JSONObject m = st.members.get(r.p("member_id memberId", ""));
        if (m == null) m = st.members.get(st.tokens.getOrDefault(r.p("token", ""), ""));
        return m != null ? m : st.members.get(h.optString("member_id"));
    }

    private Object checkCredit(StubServer.Req r) {
        JSONObject h = hres(r);
        if (h == null || !h.optString("status").equals("temp")) return err("رزرو یافت نشد");
        JSONObject m = payer(r, h);
        int credit = m == null ? 0 : m.optInt("credit") * 10, total = h.optInt("total");
        return ok(obj("sufficient", credit >= total, "credit", credit, "amount", Math.max(0, total - credit)));
    }

    /** Opens a bank payment for the reservation; it stays unpaid until a test marks it paid. */
    private Object bankRequest(StubServer.Req r) {
        JSONObject h = hres(r);
        if (h == null || !h.optString("status").equals("temp")) return err("رزرو یافت نشد");
        put(h, "bank_amount", r.i("amount price", h.optInt("total")));
        put(h, "callback", r.p("callback_url callbackUrl callback return_url", ""));
        return ok(obj("url", r.base() + "/payments/pay/" + h.optString("id")));
    }

    private Object confirm(StubServer.Req r) {
        JSONObject h = hres(r);
        if (h == null) return err("رزرو یافت نشد");
        if (h.optString("status").equals("confirmed")) return ok(obj("pnr", h.optString("pnr"), "print_file", h.optString("print_file")));
        if (!h.optString("status").equals("temp")) return err("رزرو کامل نشده است");
        String[] hotel = Data.hotel(h.optString("hotel_id")), rm = Data.room(h.optString("room_code"));
        if (free(st, hotel, rm, LocalDate.parse(h.optString("check_in")), h.optInt("nights")) <= 0) return err("این اتاق دیگر موجود نیست");
        if (!h.optBoolean("payed")) {
            JSONObject m = payer(r, h);
            if (m == null || m.optInt("credit") * 10 < h.optInt("total")) return err("اعتبار کافی نیست");
            put(m, "credit", m.optInt("credit") - (h.optInt("total") + 9) / 10);
        }
        put(h, "status", "confirmed");
        put(h, "pnr", "H" + h.optString("id"));
        put(h, "print_file", r.base() + "/hotel/voucher/" + h.optString("id"));
        return ok(obj("pnr", h.optString("pnr"), "print_file", h.optString("print_file")));
    }

    private Object report(StubServer.Req r) {
        String mid = st.tokens.get(r.p("token", ""));
        if (mid == null || mid.isEmpty()) mid = r.p("member_id memberId", "");
        JSONArray list = new JSONArray();
        for (JSONObject h : st.hotelReserves.values()) {
            if (!h.optString("member_id").equals(mid) || h.optString("status").equals("draft")) continue;
            String[] hotel = Data.hotel(h.optString("hotel_id"));
            JSONArray names = new JSONArray(), pax = h.optJSONArray("passengers");
            for (int i = 0; i < pax.length(); i++)
                names.put(obj("name", pax.optJSONObject(i).optString("first_name") + " " + pax.optJSONObject(i).optString("last_name")));
            LocalDate in = LocalDate.parse(h.optString("check_in"));
            JSONObject item = obj("city", "ایران / " + Data.HOTEL_CITIES[Integer.parseInt(hotel[1]) - 1][1], "hotel_name", hotel[2],
                    "start_date", in.toString(), "end_date", in.plusDays(h.optInt("nights")).toString(), "status", h.optString("status"),
                    "created", h.optString("created"), "room_name", h.optString("room_name"), "reference", h.optString("pnr"), "passengers", names);
            if (h.has("print_file")) put(item, "print_file", h.optString("print_file"));
            list.put(item);
        }
        return ok(obj("list", list));
    }

    // ---- rent a car ----

    private Object stations(StubServer.Req r) {
        if (!st.rentTokens.containsKey(r.p("token", ""))) return obj("resultcode", 0, "errors", new JSONArray().put("invalid token"));
        JSONArray a = new JSONArray();
        for (String[] x : Data.STATIONS)
            a.put(obj("country", x[0], "cityName", x[2], "stationCode", x[3], "stationName", x[4], "areaType", x[5],
                    "address", x[6], "phoneNumber", x[7], "email", x[3].toLowerCase() + "@rent.example"));
        return obj("resultcode", 1, "stations", a);
    }

    /** Station codes and yyyyMMdd dates are taken from the values in the order sent (pick-up first). */
    private Object rentSearch(StubServer.Req r) {
        if (!st.rentTokens.containsKey(r.p("token", ""))) return obj("resultcode", 0, "errors", new JSONArray().put("invalid token"));
        List<String> stations = list(), dates = list();
        for (String v : r.q.values()) {
            for (String[] x : Data.STATIONS) if (x[3].equals(v)) stations.add(v);
            if (v.matches("20[0-9]{6}")) dates.add(v);
        }
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd");
        if (stations.isEmpty() || dates.size() < 2) return obj("resultcode", 0, "errors", new JSONArray().put("missing arguments"));
        LocalDate pick = LocalDate.parse(dates.get(0), f), drop = LocalDate.parse(dates.get(1), f);
        if (pick.isBefore(Data.today()) || !drop.isAfter(pick))
            return obj("resultcode", 0, "errors", new JSONArray().put("تاریخ تحویل باید بعد از تاریخ دریافت باشد"));
        long days = ChronoUnit.DAYS.between(pick, drop);
        boolean oneWay = stations.size() > 1 && !stations.get(0).equals(stations.get(1));
        JSONArray results = new JSONArray();
        for (String[] c : Data.CARS) {
            if (!c[11].contains(stations.get(0))) continue;
            long price = Long.parseLong(c[10]) * days;
            if (oneWay) price += price * 15 / 100;
            results.put(obj("carCategoryAirCond", "Y", "carCategoryAutomatic", c[6].equals("true") ? "Y" : "N", "carCategoryBaggageQuantity", c[5],
                    "carCategoryCode", c[0], "carCategoryDoors", c[4], "carCategoryName", c[1], "carCategorySample", c[2] + " or similar",
                    "carCategorySeats", c[3], "carCategoryStatusCode", "available", "currency", "IRT", "includedKm", c[8],
                    "rateId", c[0] + "-" + stations.get(0) + "-" + dates.get(0), "minAgeForCategory", c[9], "carFuelType", c[7],
                    "currencyValue", "1", "price", String.valueOf(price), "pic", r.base() + "/images/cars/" + c[0] + ".png"));
        }
        if (results.length() == 0) return obj("resultcode", 0, "errors", new JSONArray().put("خودرویی موجود نیست"));
        return obj("resultcode", 1, "results", results);
    }

    JSONObject rentWays() {
        JSONObject out = new JSONObject();
        for (String[] x : Data.STATIONS) {
            long min = Long.MAX_VALUE;
            for (String[] c : Data.CARS) if (c[11].contains(x[3])) min = Math.min(min, Long.parseLong(c[10]));
            if (!out.has(x[1]) && min != Long.MAX_VALUE)
                put(out, x[1], new JSONArray().put(obj("name", x[2], "code", x[3], "price", String.valueOf(min))));
        }
        return out;
    }
}
