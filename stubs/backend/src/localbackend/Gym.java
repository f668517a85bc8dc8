/*
 * Local stand-in for the app's backend, for runs and tests: the in-memory gym (members, plans,
 * cards, classes, check-ins, slots, inventory, uploads) seeded from seed.json, and the answer of
 * every /api/ call, computed from the request and this state. LocalBackend.java serves it.
 */
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Gym implements LocalBackend.Control {

    /** An app-level refusal: answered with HTTP 200, success/status false and this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** Calls answered in the Retrofit envelope (data, message, status, status_code, success). */
    private static final List<String> RETROFIT = Arrays.asList("display-available-slots",
            "display-member-reserved-slots", "reserve-a-slot", "unreserve-a-slot", "inventory-items",
            "inventory-item-categories", "purchase-histories", "purchase_item");

    private JsonObject gym;
    /** One-time authorisation references → the work they stand for (member_id, plan_id). */
    private final Map<String, JsonObject> pending = new HashMap<>();
    /** Keys left out of the replies to a call (see omit). */
    private final Map<String, String> omitted = new ConcurrentHashMap<>();
    /** Uploaded files by name ({public_id}.{format}). */
    final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    private long nextId;
    private boolean chargesApproved;

    Gym() {
        reset();
    }

    @Override
    public synchronized void reset() {
        try (Reader r = new InputStreamReader(Gym.class.getResourceAsStream("/localbackend/seed.json"),
                StandardCharsets.UTF_8)) {
            gym = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /localbackend/seed.json", e);
        }
        pending.clear();
        uploads.clear();
        omitted.clear();
        chargesApproved = false;
        nextId = 1000;
        LocalDate today = LocalDate.now();
        for (JsonObject mp : all("member_plans")) setDates(mp, plan(mp), today.minusDays(num(mp, "started_days_ago")));
        for (JsonObject c : all("checkins")) {
            if (c.has("days_ago")) c.addProperty("created_at", today.minusDays(num(c, "days_ago")) + " " + str(c, "time"));
        }
    }

    // ---------------------------------------------------------------- the /api/ calls

    /** The reply to /api/{name}: refusals in the shape each caller reads; null for an unknown call. */
    JsonObject answer(String name, Map<String, String> p, String host) {
        JsonObject out;
        try {
            out = api(name, p, host);
        } catch (Fail f) {
            out = obj("success", false, "status", false, "message", f.getMessage());
            if (name.equals("authenticate")) out.addProperty("error", f.getMessage());
            if (name.equals("cancel-class-reservation")) out.addProperty("e", f.getMessage());
            if (name.equals("reserve-a-class")) out.add("data", obj("success", false));
        }
        if (out != null && RETROFIT.contains(name)) {
            out.addProperty("status_code", 200);
            if (!out.has("message")) out.addProperty("message", "");
        }
        String key = omitted.get(name);
        JsonObject in = out == null || key == null ? null : key.contains(".") ? out.getAsJsonObject(key.substring(0, key.indexOf('.'))) : out;
        if (in != null) in.remove(key.substring(key.indexOf('.') + 1));
        return out;
    }

    @Override
    public void omit(String call, String key) {
        omitted.put(call, key);
    }

    private synchronized JsonObject api(String name, Map<String, String> p, String host) {
        switch (name) {
            case "authenticate": return authenticate(p);
            case "sign-up": return signUp(p);
            case "send-reset-link": {
                tenant(p);
                String email = need(p, "email", "Please enter your e-mail address");
                if (byEmail(email) == null) throw new Fail("No account was found for " + email);
                return ok("message", "A password reset link has been sent to " + email);
            }
            case "get-gym-waiver":
                tenant(p);
                return ok("data", obj("waiver", str(gym, "waiver")));
            case "accept-waiver":
                member(p).addProperty("waiver_signed", true);
                return ok("message", "Waiver accepted");
            case "update-profile": return updateProfile(p);
            case "get-user-profile": return login(member(p), "Profile");
            case "get-gym-locations":
                tenant(p);
                return obj("success", true, "data", obj("locations", gym.get("locations").deepCopy()));
            case "get-referral-options":
                tenant(p);
                return obj("success", true, "data", obj("referral_options", gym.get("referral_options").deepCopy()));
            case "dashboard-data": {
                JsonObject out = dashboard(member(p));
                out.addProperty("success", true);
                out.addProperty("status", true);
                return out;
            }
            case "get-member-plan": {
                JsonObject mp = currentPlan(member(p));
                if (mp == null) throw new Fail("You have not subscribed to a plan yet");
                return ok("member_plan", planJson(mp));
            }
            case "activate-member-plan": return activatePlan(p);
            case "pause-member-plan": {
                JsonObject mp = currentPlan(member(p));
                if (mp == null || !"Active".equals(status(mp))) throw new Fail("Only an active plan can be paused");
                mp.addProperty("pause_start", LocalDate.now().toString());
                return ok("message", "Your plan has been paused", "member_plan", planJson(mp));
            }
            case "get_number_days": return ok("data", obj("no_of_days", daysLeft(ownPlan(p))));
            case "pause-gym-member-plan": return pausePlan(p);
            case "cancel-member-plan": {
                JsonObject mp = ownPlan(p);
                if ("Cancelled".equals(status(mp))) throw new Fail("This plan is already cancelled");
                mp.addProperty("cancel_reason", need(p, "reason", "Please state your reason"));
                mp.addProperty("cancel_date", p.getOrDefault("cancel_date", LocalDate.now().toString()));
                return ok("message", "Your " + str(plan(mp), "name") + " plan has been cancelled");
            }
            case "get-cancellation-reasons": return ok("reasons", gym.get("cancellation_reasons").deepCopy());
            case "get-gym-plans":
                member(p);
                return ok("data", obj("all_plans", gym.get("plans").deepCopy()));
            case "gym-plan-payment": return planPayment(p, host);
            case "get-member-cards": return ok("data", obj("cards", cardsOf(member(p))));
            case "add-member-card": return addCard(p, host);
            case "delete-member-card": {
                JsonObject m = member(p);
                gym.getAsJsonArray("cards").remove(card(m, p.get("card_id")));
                return ok("message", "Card deleted", "data", obj("cards", cardsOf(m)));
            }
            case "classes": return ok((Object[]) classLists(member(p)));
            case "reserve-a-class": return reserveClass(p);
            case "cancel-class-reservation": {
                JsonObject m = member(p), c = gymClass(p);
                JsonObject r = one("reservations", "class_id", id(c), "member_id", id(m));
                if (r == null) throw new Fail("You have not reserved " + str(c, "name"));
                gym.getAsJsonArray("reservations").remove(r);
                return ok("message", str(c, "name") + " has been unreserved", "classes", obj((Object[]) classLists(m)));
            }
            case "check-in-count-by-month-year": return checkIns(p);
            case "display-available-slots": {
                JsonArray data = availableSlots(member(p));
                return ok("data", data, "message", data.size() == 0 ? "No slots are available" : "");
            }
            case "display-member-reserved-slots": {
                JsonObject r = one("slot_reservations", "member_id", id(member(p)));
                if (r == null) return ok("message", "You have not reserved a slot yet");
                return ok("data", slotJson(one("slots", "id", num(r, "slot_id"))));
            }
            case "reserve-a-slot": return reserveSlot(p);
            case "unreserve-a-slot": {
                JsonObject m = member(p), s = slot(p);
                JsonObject r = one("slot_reservations", "slot_id", id(s), "member_id", id(m));
                if (r == null) throw new Fail("You have not reserved " + str(s, "name"));
                gym.getAsJsonArray("slot_reservations").remove(r);
                return ok("message", str(s, "name") + " has been unreserved", "data", availableSlots(m));
            }
            case "inventory-items": {
                member(p);
                JsonArray data = new JsonArray();
                for (JsonObject i : all("items")) data.add(obj("id", id(i), "inventory_item", str(i, "inventory_item"), "pieces", num(i, "pieces")));
                return ok("data", data);
            }
            case "inventory-item-categories": {
                JsonObject m = member(p);
                JsonArray data = new JsonArray();
                for (JsonObject c : all("categories", "inventory_id", id(item(p.get("inventory_id"))))) {
                    long bought = 0;
                    for (JsonObject h : boughtBy(m)) if (num(h, "category_id") == id(c)) bought += num(h, "count");
                    data.add(obj("id", id(c), "name", str(c, "name"), "price", num(c, "price"), "buy_count", bought));
                }
                return ok("data", data);
            }
            case "purchase-histories": return history(p);
            case "purchase_item": return purchase(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- members

    private JsonObject authenticate(Map<String, String> p) {
        tenant(p);
        String email = need(p, "email", "Please enter your e-mail address");
        String password = need(p, "password", "Please enter your password");
        JsonObject m = byEmail(email);
        if ("1".equals(p.get("set_up_account"))) {
            if (m == null) throw new Fail("No member was found with this e-mail address");
            if (bool(m, "activated")) throw new Fail("This account has already been set up. Please log in");
            m.addProperty("password", password);
            m.addProperty("activated", true);
            m.addProperty("token", UUID.randomUUID().toString());
            return login(m, "Your account has been set up");
        }
        if (m != null && !bool(m, "activated")) throw new Fail("This account has not been set up yet");
        if (m == null || !password.equals(str(m, "password"))) throw new Fail("Invalid e-mail or password");
        return login(m, "Login successful");
    }

    private JsonObject signUp(Map<String, String> p) {
        tenant(p);
        String first = need(p, "first_name", "Please enter your first name");
        String last = need(p, "last_name", "Please enter your last name");
        String email = need(p, "email", "Please enter your e-mail address");
        String password = need(p, "password", "Please enter a password");
        JsonObject location = location(p.get("location_id"));
        if (location == null) throw new Fail("Please choose a location");
        if (!email.contains("@")) throw new Fail("Please enter a valid e-mail address");
        if (byEmail(email) != null) throw new Fail("An account with this e-mail address already exists");
        long number = 0;
        for (JsonObject o : all("members")) number = Math.max(number, num(o, "gym_member_no"));
        JsonObject m = obj("id", nextId++, "gym_member_no", ++number, "email", email, "password", password,
                "token", UUID.randomUUID().toString(), "first_name", first, "last_name", last, "referral_code", "FC" + number,
                "location_id", id(location), "referred_from", p.getOrDefault("referred_from", ""), "activated", true);
        gym.getAsJsonArray("members").add(m);
        return login(m, "Your account has been created");
    }

    private JsonObject updateProfile(Map<String, String> p) {
        JsonObject m = member(p);
        String dob = p.getOrDefault("dob", "").trim(), locationId = p.getOrDefault("location_id", "").trim();
        if (!dob.isEmpty()) {
            LocalDate born = null;
            try {
                born = LocalDate.parse(dob);
            } catch (DateTimeParseException e) {
                // refused below
            }
            if (born == null || born.isAfter(LocalDate.now())) throw new Fail("Please enter a valid date of birth");
        }
        if (!locationId.isEmpty() && location(locationId) == null) throw new Fail("Please choose a valid location");
        String[] fields = {"dob", "dob", "location_id", "location_id", "phone", "phone", "address", "address", "image_url", "picture_url"};
        for (int i = 0; i < fields.length; i += 2) {
            String v = p.getOrDefault(fields[i], "").trim();
            if (!v.isEmpty()) m.addProperty(fields[i + 1], v);
        }
        if (p.containsKey("gender")) m.addProperty("gender", "1".equals(p.get("gender")) ? "Male" : "Female");
        return login(m, "Your profile has been updated");
    }

    /** The body of a log-in: the app stores all of it and Gson-reads it into AuthModel. */
    private JsonObject login(JsonObject m, String message) {
        JsonObject user = obj("id", id(m), "gym_id", num(gym, "gym_id"), "gym_member_no", num(m, "gym_member_no"),
                "full_name", str(m, "first_name") + " " + str(m, "last_name"), "first_name", str(m, "first_name"),
                "last_name", str(m, "last_name"), "email", str(m, "email"),
                "activate_membership", bool(m, "activated") ? "1" : "0", "phone", str(m, "phone"),
                "gender", str(m, "gender"), "dob", str(m, "dob"), "address", str(m, "address"),
                "picture_url", str(m, "picture_url"), "referral_code", str(m, "referral_code"),
                "waiver_has_been_signed", bool(m, "waiver_signed"));
        return ok("message", message, "token", str(m, "token"), "user", user, "dashboardData", dashboard(m),
                "member_default_gym_location", location(str(m, "location_id")).deepCopy(),
                "locations", gym.get("locations").deepCopy());
    }

    private JsonObject dashboard(JsonObject m) {
        String month = LocalDate.now().toString().substring(0, 7);
        long checkins = 0, available = 0, bought = 0;
        for (JsonObject c : all("checkins", "member_id", id(m))) if (str(c, "created_at").startsWith(month)) checkins++;
        for (JsonObject c : all("classes")) {
            if (runsOn(c, LocalDate.now()) && one("reservations", "class_id", id(c), "member_id", id(m)) == null
                    && all("reservations", "class_id", id(c)).size() < num(c, "attendance_cap")) available++;
        }
        for (JsonObject h : boughtBy(m)) bought += num(h, "count");
        return obj("checkins_this_month", checkins, "available_classes", available,
                "reserved_classes_count", all("reservations", "member_id", id(m)).size(),
                "member_inventory_counts", obj("total_count", bought));
    }

    private JsonObject member(Map<String, String> p) {
        String token = p.getOrDefault("token", "");
        for (JsonObject m : all("members")) if (!token.isEmpty() && token.equals(str(m, "token"))) return m;
        throw new Fail("Your session has expired. Please log in again");
    }

    private JsonObject byEmail(String email) {
        for (JsonObject m : all("members")) if (str(m, "email").equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    private void tenant(Map<String, String> p) {
        if (!str(gym, "tenant").equals(p.get("tenant_name"))) throw new Fail("Unknown gym");
    }

    private JsonObject location(String id) {
        return one("locations", "id", parse(id));
    }

    // ---------------------------------------------------------------- plans

    private JsonObject plan(JsonObject memberPlan) {
        return one("plans", "id", num(memberPlan, "gym_plan_id"));
    }

    private static void setDates(JsonObject mp, JsonObject plan, LocalDate start) {
        LocalDate end = start.plusDays(num(plan, "duration_days"));
        mp.addProperty("start_date", start.toString());
        mp.addProperty("end_date", end.toString());
        mp.addProperty("next_billing", "Recurring".equals(str(plan, "plan_type")) ? end.toString() : "");
    }

    /** The member's latest plan, whatever its status; null when there is none. */
    private JsonObject currentPlan(JsonObject m) {
        JsonObject latest = null;
        for (JsonObject mp : all("member_plans", "member_id", id(m))) if (latest == null || id(mp) > id(latest)) latest = mp;
        return latest;
    }

    private JsonObject ownPlan(Map<String, String> p) {
        JsonObject mp = one("member_plans", "id", parse(p.get("gym_member_plan_id")), "member_id", id(member(p)));
        if (mp == null) throw new Fail("Plan not found");
        return mp;
    }

    private static String status(JsonObject mp) {
        LocalDate today = LocalDate.now();
        if (mp.has("cancel_date")) return "Cancelled";
        if (date(mp, "end_date").isBefore(today)) return "Expired";
        if (mp.has("pause_start") && !date(mp, "pause_start").isAfter(today)
                && (!mp.has("pause_end") || today.isBefore(date(mp, "pause_end")))) return "Paused";
        return "Active";
    }

    private static long daysLeft(JsonObject mp) {
        return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), date(mp, "end_date")));
    }

    /** Moves the end and the next billing of a plan by some days (a pause given or given back). */
    private static void shift(JsonObject mp, long days) {
        mp.addProperty("end_date", date(mp, "end_date").plusDays(days).toString());
        if (!str(mp, "next_billing").isEmpty()) mp.addProperty("next_billing", date(mp, "next_billing").plusDays(days).toString());
    }

    private JsonObject planJson(JsonObject mp) {
        JsonObject plan = plan(mp);
        String status = status(mp);
        boolean recurring = "Recurring".equals(str(plan, "plan_type"));
        return obj("id", id(mp), "gym_id", num(gym, "gym_id"), "gym_plan_id", id(plan), "plan_name", str(plan, "name"),
                "recurring_amount", str(plan, recurring ? "recurring_amount" : "charge_amount"),
                "is_recurring", recurring ? "Yes" : "No", "status", status,
                "color_scheme", status.equals("Active") ? "#2E7D32" : status.equals("Paused") ? "#F9A825" : "#C62828",
                "start_date", str(mp, "start_date"), "end_date", str(mp, "end_date"), "next_billing", str(mp, "next_billing"));
    }

    private JsonObject activatePlan(Map<String, String> p) {
        JsonObject mp = currentPlan(member(p));
        if (mp == null || !"Paused".equals(status(mp))) throw new Fail("Only a paused plan can be re-activated");
        LocalDate today = LocalDate.now();
        if (mp.has("pause_end")) shift(mp, -ChronoUnit.DAYS.between(today, date(mp, "pause_end")));
        else shift(mp, ChronoUnit.DAYS.between(date(mp, "pause_start"), today));
        mp.remove("pause_start");
        mp.remove("pause_end");
        return ok("message", "Your plan has been re-activated", "member_plan", planJson(mp));
    }

    private JsonObject pausePlan(Map<String, String> p) {
        JsonObject mp = ownPlan(p);
        if (!"Active".equals(status(mp))) throw new Fail("Only an active plan can be paused");
        if (mp.has("pause_end") && date(mp, "pause_end").isAfter(LocalDate.now())) throw new Fail("A pause of this plan is already planned");
        long days = daysLeft(mp), duration = parse(p.get("duration"));
        if (duration < 1 || duration > days) throw new Fail("Please choose a duration between 1 and " + days + " days");
        LocalDate start;
        try {
            start = LocalDate.parse(need(p, "start_date", "Please choose a start date"), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            throw new Fail("Please choose a valid start date");
        }
        if (start.isBefore(LocalDate.now()) || !start.isBefore(date(mp, "end_date"))) {
            throw new Fail("The pause must start between today and the end of your plan");
        }
        mp.addProperty("pause_start", start.toString());
        mp.addProperty("pause_end", start.plusDays(duration).toString());
        shift(mp, duration);
        return ok("message", "Your plan will be paused from " + start + " for " + duration + " day(s)");
    }

    private void noRunningPlan(JsonObject m) {
        JsonObject current = currentPlan(m);
        if (current != null && ("Active".equals(status(current)) || "Paused".equals(status(current)))) {
            throw new Fail("You already have a running plan");
        }
    }

    private JsonObject planPayment(Map<String, String> p, String host) {
        JsonObject m = member(p), plan = one("plans", "id", parse(p.get("gym_plan_id")));
        if (plan == null) throw new Fail("Please choose a valid plan");
        noRunningPlan(m);
        if (p.getOrDefault("gym_member_card_id", "").isEmpty()) {
            return ok("message", "Please authorise the payment", "data", authorization(m, plan, host));
        }
        return ok("message", subscribe(m, plan, card(m, p.get("gym_member_card_id"))));
    }

    @Override
    public synchronized void approveCharges() {
        chargesApproved = true;
    }

    private void charge() {
        if (!chargesApproved) throw new Fail("The card processor declined the payment");
    }

    /** Pays a plan with a card and starts it today. */
    private String subscribe(JsonObject m, JsonObject plan, JsonObject card) {
        noRunningPlan(m);
        charge();
        JsonObject mp = obj("id", nextId++, "member_id", id(m), "gym_plan_id", id(plan), "card_id", id(card));
        setDates(mp, plan, LocalDate.now());
        gym.getAsJsonArray("member_plans").add(mp);
        String charge = "Recurring".equals(str(plan, "plan_type")) ? "recurring_amount" : "charge_amount";
        return "Payment of ₦" + (parse(str(plan, "setup_fee")) + parse(str(plan, charge))) + " for the "
                + str(plan, "name") + " plan was successful";
    }

    // ---------------------------------------------------------------- cards and the authorisation page

    private JsonArray cardsOf(JsonObject m) {
        JsonArray out = new JsonArray();
        for (JsonObject c : all("cards", "member_id", id(m))) {
            out.add(obj("id", id(c), "gym_id", num(gym, "gym_id"), "last4", str(c, "last4"), "type", str(c, "type"),
                    "exp_month", str(c, "exp_month"), "exp_year", str(c, "exp_year")));
        }
        return out;
    }

    private JsonObject card(JsonObject m, String id) {
        JsonObject c = one("cards", "id", parse(id), "member_id", id(m));
        if (c == null) throw new Fail("Card not found");
        return c;
    }

    private JsonObject addCard(Map<String, String> p, String host) {
        JsonObject m = member(p);
        if (!p.containsKey("number")) {
            JsonObject data = authorization(m, null, host);
            data.add("cards", cardsOf(m));
            return ok("message", "Please authorise the card", "data", data);
        }
        String number = p.get("number").replaceAll("[ -]", "");
        if (!number.matches("\\d{12,19}")) throw new Fail("Please enter a valid card number");
        if (!p.getOrDefault("cvv", "").matches("\\d{3,4}")) throw new Fail("Please enter a valid cvv");
        long month = parse(p.get("expiry_month")), year = parse(p.get("expiry_year"));
        year += year >= 0 && year < 100 ? 2000 : 0;
        if (month < 1 || month > 12 || year < 2000 || LocalDate.of((int) year, (int) month, 1).plusMonths(1).isBefore(LocalDate.now())) {
            throw new Fail("Please enter a valid expiry date");
        }
        String type = number.startsWith("4") ? "visa" : number.matches("(5[1-5]|2[2-7]).*") ? "mastercard"
                : number.matches("(506|507|650).*") ? "verve" : "card";
        newCard(m, number.substring(number.length() - 4), type, month, year);
        return ok("message", "Card added", "data", obj("cards", cardsOf(m)));
    }

    private JsonObject newCard(JsonObject m, String last4, String type, long month, long year) {
        JsonObject c = obj("id", nextId++, "member_id", id(m), "last4", last4, "type", type,
                "exp_month", String.format("%02d", month), "exp_year", String.format("%02d", year % 100));
        gym.getAsJsonArray("cards").add(c);
        return c;
    }

    private JsonObject authorization(JsonObject m, JsonObject plan, String host) {
        String reference = UUID.randomUUID().toString().replace("-", "");
        pending.put(reference, obj("member_id", id(m), "plan_id", plan == null ? 0 : id(plan)));
        return obj("authorization_url", "https://" + host + "/authorize/" + reference, "reference", reference);
    }

    /**
     * The page behind an authorization_url: its first fetch adds a card to the member (the
     * provider's card check) and, for a plan payment, pays the plan with it. Returns the page
     * text and the text to toast in the app (null when nothing was done).
     */
    synchronized String[] authorize(String reference) {
        JsonObject work = pending.remove(reference);
        if (work == null) return new String[]{"This link has expired or is not valid.", null};
        JsonObject m = one("members", "id", num(work, "member_id")), plan = one("plans", "id", num(work, "plan_id"));
        try {
            if (plan != null) {
                noRunningPlan(m);
                charge();
            }
            LocalDate expiry = LocalDate.now().plusYears(3);
            JsonObject card = newCard(m, String.format("%04d", nextId % 10000), "visa", expiry.getMonthValue(), expiry.getYear());
            if (plan == null) return new String[]{"Your card has been added.", "Card added successfully"};
            return new String[]{subscribe(m, plan, card) + ".", "Payment successful"};
        } catch (Fail f) {
            return new String[]{f.getMessage(), null};
        }
    }

    // ---------------------------------------------------------------- classes and check-ins

    private JsonObject gymClass(Map<String, String> p) {
        JsonObject c = one("classes", "id", parse(p.get("class_id")));
        if (c == null) throw new Fail("Class not found");
        return c;
    }

    /** Whether the class runs on the day: daily, or the day's short name (e.g. "Mon") is in recurring_days. */
    private static boolean runsOn(JsonObject c, LocalDate day) {
        String days = str(c, "recurring_days").toLowerCase(Locale.ENGLISH);
        return days.contains("daily") || days.contains(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toLowerCase(Locale.ENGLISH));
    }

    private JsonObject classJson(JsonObject c, JsonObject m) {
        LocalDate next = LocalDate.now();
        for (int i = 0; i < 7 && !runsOn(c, next); i++) next = next.plusDays(1);
        return obj("class_id", id(c), "class_name", str(c, "name"), "recurring_days", str(c, "recurring_days"),
                "start_time", next + " " + str(c, "time"), "classRegCount", all("reservations", "class_id", id(c)).size(),
                "attendance_cap", num(c, "attendance_cap"), "class_location", str(location(str(c, "location_id")), "name"),
                "memberHasRegistered", one("reservations", "class_id", id(c), "member_id", id(m)) != null);
    }

    /** The member's reserved classes and today's classes, as the class screens read them. */
    private Object[] classLists(JsonObject m) {
        JsonArray reserved = new JsonArray(), today = new JsonArray();
        for (JsonObject r : all("reservations", "member_id", id(m))) reserved.add(classJson(one("classes", "id", num(r, "class_id")), m));
        for (JsonObject c : all("classes")) if (runsOn(c, LocalDate.now())) today.add(classJson(c, m));
        return new Object[]{"reserved_classes", obj("dataResponse", reserved), "classes", obj("dataResponse", today)};
    }

    private JsonObject reserveClass(Map<String, String> p) {
        JsonObject m = member(p), c = gymClass(p);
        if (one("reservations", "class_id", id(c), "member_id", id(m)) != null) throw new Fail("You have already reserved " + str(c, "name"));
        if (all("reservations", "class_id", id(c)).size() >= num(c, "attendance_cap")) throw new Fail(str(c, "name") + " is full");
        gym.getAsJsonArray("reservations").add(obj("class_id", id(c), "member_id", id(m)));
        return obj("message", str(c, "name") + " has been reserved", "data", ok((Object[]) classLists(m)));
    }

    private JsonObject checkIns(Map<String, String> p) {
        JsonObject m = member(p);
        tenant(p);
        long year = parse(p.get("year")), month = parse(p.get("month"));
        if (year < 1 || month < 1 || month > 12) throw new Fail("Please choose a month and a year");
        List<String> times = new ArrayList<>();
        for (JsonObject c : all("checkins", "member_id", id(m))) {
            if (str(c, "created_at").startsWith(String.format("%04d-%02d-", year, month))) times.add(str(c, "created_at"));
        }
        times.sort(null);
        JsonArray list = new JsonArray();
        for (String t : times) list.add(obj("created_at", t));
        return ok("classesCheckinsCount", String.valueOf(times.size()), "classesCheckins", list);
    }

    // ---------------------------------------------------------------- slots

    private JsonObject slot(Map<String, String> p) {
        JsonObject s = one("slots", "id", parse(p.get("slot_id")));
        if (s == null) throw new Fail("Slot not found");
        return s;
    }

    private JsonObject slotJson(JsonObject s) {
        return obj("id", id(s), "name", str(s, "name"), "start_time", str(s, "start_time"), "end_time", str(s, "end_time"),
                "capacity", num(s, "capacity"), "reserved", all("slot_reservations", "slot_id", id(s)).size(),
                "location", str(location(str(s, "location_id")), "name"));
    }

    /** Every slot but the one the member holds. */
    private JsonArray availableSlots(JsonObject m) {
        JsonArray out = new JsonArray();
        for (JsonObject s : all("slots")) if (one("slot_reservations", "slot_id", id(s), "member_id", id(m)) == null) out.add(slotJson(s));
        return out;
    }

    private JsonObject reserveSlot(Map<String, String> p) {
        JsonObject m = member(p), s = slot(p), held = one("slot_reservations", "member_id", id(m));
        if (held != null) {
            JsonObject other = one("slots", "id", num(held, "slot_id"));
            throw new Fail(other == s ? "You have already reserved " + str(s, "name") : "You already hold " + str(other, "name") + ". Unreserve it first");
        }
        if (all("slot_reservations", "slot_id", id(s)).size() >= num(s, "capacity")) throw new Fail(str(s, "name") + " is full");
        gym.getAsJsonArray("slot_reservations").add(obj("slot_id", id(s), "member_id", id(m)));
        return ok("message", str(s, "name") + " has been reserved", "data", availableSlots(m));
    }

    // ---------------------------------------------------------------- inventory

    private JsonObject item(String id) {
        JsonObject i = one("items", "id", parse(id));
        if (i == null) throw new Fail("Item not found");
        return i;
    }

    private List<JsonObject> boughtBy(JsonObject m) {
        List<JsonObject> out = all("purchases", "member_id", id(m));
        out.removeIf(h -> !"Successful".equals(str(h, "payment_status")));
        return out;
    }

    /** The member's purchases of an item, newest first. */
    private JsonObject history(Map<String, String> p) {
        JsonObject m = member(p), item = item(p.get("inventory_item_id"));
        JsonArray data = new JsonArray();
        List<JsonObject> rows = all("purchases", "member_id", id(m));
        for (int k = rows.size() - 1; k >= 0; k--) {
            JsonObject h = rows.get(k), c = one("categories", "id", num(h, "category_id"));
            if (c == null || num(c, "inventory_id") != id(item)) continue;
            LocalDate day = date(h, "date");
            data.add(obj("id", id(h), "inventory_item", str(item, "inventory_item"), "amount", num(h, "amount"), "count", num(h, "count"),
                    "date", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " " + day,
                    "time", str(h, "time"), "payment_status", str(h, "payment_status")));
        }
        return ok("data", data);
    }

    private JsonObject purchase(Map<String, String> p) {
        JsonObject m = member(p), card = card(m, p.get("card_id")), c = one("categories", "id", parse(p.get("inventory_category_id")));
        if (c == null) throw new Fail("Item not found");
        JsonObject item = item(str(c, "inventory_id"));
        if (num(item, "pieces") < 1) throw new Fail(str(item, "inventory_item") + " is out of stock");
        charge();
        item.addProperty("pieces", num(item, "pieces") - 1);
        LocalDateTime now = LocalDateTime.now();
        JsonObject row = obj("id", nextId++, "member_id", id(m), "category_id", id(c), "card_id", id(card), "amount", num(c, "price"),
                "count", 1, "date", now.toLocalDate(), "time", now.format(DateTimeFormatter.ofPattern("HH:mm")), "payment_status", "Successful");
        gym.getAsJsonArray("purchases").add(row);
        return ok("message", str(item, "inventory_item") + " (" + str(c, "name") + ") was bought for ₦" + num(c, "price")
                + " with the card ending in " + str(card, "last4"), "data", obj("id", id(row), "pieces", num(item, "pieces")));
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("success", true);
        o.addProperty("status", true);
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static long num(JsonObject o, String k) {
        return parse(str(o, k));
    }

    private static long id(JsonObject o) {
        return num(o, "id");
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    private static LocalDate date(JsonObject o, String k) {
        return LocalDate.parse(str(o, k));
    }

    /** A whole number, or -1 when the text is none. */
    private static long parse(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String need(Map<String, String> p, String key, String message) {
        String v = p.getOrDefault(key, "").trim();
        if (v.isEmpty()) throw new Fail(message);
        return v;
    }

    /** The records of a seed array whose fields equal the given (key, number) pairs. */
    private List<JsonObject> all(String array, Object... kv) {
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonElement e : gym.getAsJsonArray(array)) {
            for (int i = 0; i < kv.length; i += 2) if ((long) kv[i + 1] < 0 || num(e.getAsJsonObject(), (String) kv[i]) != (long) kv[i + 1]) continue next;
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject one(String array, Object... kv) {
        List<JsonObject> found = all(array, kv);
        return found.isEmpty() ? null : found.get(0);
    }
}
