// Replacement for the club's server: the season (teams, squads, games, incidents, standings) built from stubs/data/club.json.
package com.belvatec.futbol.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Game states are fixed when the data is loaded: the club's game on the load date is live (it kicked
 * off 35 minutes earlier) and its clock keeps running on each request. Days and times in the data are
 * local to the JVM's time zone, which the app shares when it runs in the same JVM.
 */
final class ClubSeason {

    static final String PAST = "PAST", CURRENT = "CURRENT", FUTURE = "FUTURE";
    static final int START = 1, END = 2, YELLOW = 3, DOUBLE_YELLOW = 4, RED = 5, CHANGE = 7, HALF_TIME = 17,
            SECOND_HALF = 18, CORNER = 28, SHOT_WIDE = 33, SHOT_ON_TARGET = 35, OFFSIDE = 47, FREE_KICK = 354;
    static final int[] GOAL_TYPES = {9, 11, 12, 13};
    static final String[] ROLES = {"Arquero", "Defensor", "Volante", "Delantero", "Cuerpo Tecnico"};
    static final String[] WEATHER = {"clear", "few clouds", "scattered clouds", "broken clouds", "shower rain", "rain",
            "thunderstorm", "mist"};

    // Generated squads: the role of each shirt 1..18 (index into ROLES); 1-11 start, 12-18 are substitutes.
    private static final int[] GENERATED_ROLES = {0, 0, 1, 1, 1, 2, 1, 3, 2, 3, 2, 2, 0, 1, 1, 2, 2, 3, 3};
    private static final int[] GENERATED_SCORERS = {9, 7, 10, 11, 9};
    private static final int[] GENERATED_IN = {16, 15, 13}, GENERATED_OUT = {8, 5, 6};
    private static final int[] OTHER_GAMES_MINUTES = {0, -150, 150, -300};
    private static final int LIVE_MINUTES = 35;

    final String appId;
    final int teamId;
    final String twitterHandle, videoChannel;
    final JsonObject data;
    final ZoneId zone = ZoneId.systemDefault();
    final Instant loaded = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    final LocalDate today = LocalDate.now(zone);
    final Map<Integer, Team> teams = new LinkedHashMap<Integer, Team>();
    final List<Competition> competitions = new ArrayList<Competition>();
    final List<Game> games = new ArrayList<Game>();

    static final class Team {
        int id;
        String name, stadium, country;
        final List<Player> squad = new ArrayList<Player>();
        final List<Integer> starters = new ArrayList<Integer>(), subs = new ArrayList<Integer>();
        int captain;

        Player byShirt(int shirt) {
            for (Player p : squad) {
                if (p.shirt == shirt) {
                    return p;
                }
            }
            throw new IllegalStateException(name + " has no shirt " + shirt);
        }

        Player byId(int playerId) {
            for (Player p : squad) {
                if (p.id == playerId) {
                    return p;
                }
            }
            return null;
        }

        Player coach() {
            for (Player p : squad) {
                if (p.role.equals(ROLES[4])) {
                    return p;
                }
            }
            throw new IllegalStateException(name + " has no coach");
        }
    }

    static final class Player {
        int id, shirt, age, height, weight, since;
        String role, first, last, number, country, city, from;
        /** The photo's image name in the data folder's images, "" for none. */
        String photo = "";

        String name() {
            return first + " " + last;
        }
    }

    static final class Competition {
        int leagueId, competitionId;
        String leagueName, name, color, roundName;
        int[] teams, days;
        String[] events;
    }

    static final class Game {
        int id, round, possession, weather, temperature;
        Competition comp;
        Team local, visit;
        Instant kickoff;
        boolean timeUndefined;
        String state;
        final List<Incident> incidents = new ArrayList<Incident>();

        boolean involves(int team) {
            return local.id == team || visit.id == team;
        }
    }

    static final class Incident {
        int minute, type;
        Team team;
        boolean local;
        Player player, in, out;
    }

    static final class Row {
        Team team;
        int played, won, tied, lost, goals, against;

        int points() {
            return 3 * won + tied;
        }
    }

    ClubSeason(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        appId = data.get("AppId").getAsString();
        teamId = data.get("TeamId").getAsInt();
        twitterHandle = data.get("TwitterHandle").getAsString();
        videoChannel = data.get("VideoChannel").getAsString();
        for (JsonElement e : data.getAsJsonArray("Teams")) {
            JsonArray row = e.getAsJsonArray();
            Team team = new Team();
            team.id = row.get(0).getAsInt();
            team.name = row.get(1).getAsString();
            team.stadium = row.get(2).getAsString();
            team.country = row.get(3).getAsString();
            if (team.id == teamId) {
                loadClubSquad(team);
            } else {
                generateSquad(team);
            }
            teams.put(team.id, team);
        }
        for (JsonElement e : data.getAsJsonArray("Competitions")) {
            JsonObject o = e.getAsJsonObject();
            Competition c = new Competition();
            c.leagueId = o.get("LeagueId").getAsInt();
            c.competitionId = o.get("CompetitionId").getAsInt();
            c.leagueName = o.get("LeagueName").getAsString();
            c.name = o.get("CompetitionName").getAsString();
            c.color = o.get("CompetitionColor").getAsString();
            c.roundName = o.get("RoundName").getAsString();
            c.teams = ints(o.getAsJsonArray("Teams"));
            c.days = ints(o.getAsJsonArray("Days"));
            c.events = strings(o.getAsJsonArray("Events"));
            competitions.add(c);
            schedule(c, LocalTime.parse(o.get("Time").getAsString()));
        }
        Collections.sort(games, new Comparator<Game>() {
            @Override
            public int compare(Game a, Game b) {
                return a.kickoff.compareTo(b.kickoff);
            }
        });
    }

    private void loadClubSquad(Team team) {
        int staff = 0;
        for (JsonElement e : data.getAsJsonArray("Squad")) {
            JsonArray row = e.getAsJsonArray();
            Player p = new Player();
            p.shirt = row.get(0).getAsInt();
            p.role = row.get(1).getAsString();
            p.first = row.get(2).getAsString();
            p.last = row.get(3).getAsString();
            p.age = row.get(4).getAsInt();
            p.height = row.get(5).getAsInt();
            p.weight = row.get(6).getAsInt();
            p.country = row.get(7).getAsString();
            p.city = row.get(8).getAsString();
            p.since = row.get(9).getAsInt();
            p.from = row.get(10).getAsString();
            p.photo = row.get(11).getAsString();
            if (p.shirt == 0) {
                p.id = team.id * 100 + 90 + staff;
                p.number = staff == 0 ? "DT" : "";
                staff++;
            } else {
                p.id = team.id * 100 + p.shirt;
                p.number = String.valueOf(p.shirt);
            }
            team.squad.add(p);
        }
        for (int shirt : ints(data.getAsJsonArray("Starters"))) {
            team.starters.add(team.byShirt(shirt).shirt);
        }
        for (int shirt : ints(data.getAsJsonArray("Subs"))) {
            team.subs.add(team.byShirt(shirt).shirt);
        }
        team.captain = data.get("Captain").getAsInt();
    }

    /** Opponents' squads: 18 players and a coach, named from the data's name lists. */
    private void generateSquad(Team team) {
        String[] firstNames = strings(data.getAsJsonArray("FirstNames"));
        String[] lastNames = strings(data.getAsJsonArray("LastNames"));
        for (int shirt = 0; shirt < GENERATED_ROLES.length; shirt++) {
            Player p = new Player();
            p.shirt = shirt;
            p.role = ROLES[shirt == 0 ? 4 : GENERATED_ROLES[shirt]];
            p.first = firstNames[(team.id * 5 + shirt * 7) % firstNames.length];
            p.last = lastNames[(team.id * 11 + shirt * 5) % lastNames.length];
            p.age = shirt == 0 ? 45 + hash(team.id, shirt) % 20 : 18 + hash(team.id, shirt) % 17;
            p.height = 168 + hash(team.id, shirt, 1) % 24;
            p.weight = 64 + hash(team.id, shirt, 2) % 20;
            p.country = team.country;
            p.city = "";
            p.from = "";
            p.since = today.getYear() - hash(team.id, shirt, 3) % 5;
            p.id = team.id * 100 + (shirt == 0 ? 90 : shirt);
            p.number = shirt == 0 ? "DT" : String.valueOf(shirt);
            team.squad.add(p);
            if (shirt > 0) {
                (shirt <= 11 ? team.starters : team.subs).add(shirt);
            }
        }
        team.captain = 2;
    }

    /** Double round robin (circle method, the first team fixed); the club's game of a round is its first. */
    private void schedule(Competition c, LocalTime time) {
        int n = c.teams.length;
        int half = n / 2;
        Instant liveKickoff = loaded.truncatedTo(ChronoUnit.MINUTES).minus(LIVE_MINUTES, ChronoUnit.MINUTES);
        Instant midnight = today.atStartOfDay(zone).toInstant();
        if (liveKickoff.isBefore(midnight)) {
            liveKickoff = midnight;
        }
        for (int r = 0; r < c.days.length; r++) {
            int leg = r % (n - 1);
            int[] order = new int[n];
            order[0] = c.teams[0];
            for (int k = 1; k < n; k++) {
                order[k] = c.teams[1 + (k - 1 + leg) % (n - 1)];
            }
            Instant firstKickoff = c.days[r] == 0 ? liveKickoff
                    : today.plusDays(c.days[r]).atTime(time).atZone(zone).toInstant();
            for (int i = 0; i < half; i++) {
                Team a = teams.get(order[i]);
                Team b = teams.get(order[n - 1 - i]);
                boolean swap = ((leg + i) % 2 == 1) != (r >= n - 1);
                Game g = new Game();
                g.id = c.competitionId * 100 + r * half + i;
                g.comp = c;
                g.round = r + 1;
                g.local = swap ? b : a;
                g.visit = swap ? a : b;
                g.kickoff = firstKickoff.plus(OTHER_GAMES_MINUTES[i], ChronoUnit.MINUTES);
                g.timeUndefined = c.days[r] > 28;
                g.state = g.kickoff.isAfter(loaded) ? FUTURE
                        : g.kickoff.plus(120, ChronoUnit.MINUTES).isAfter(loaded) ? CURRENT : PAST;
                g.possession = 35 + hash(g.id, 30) % 31;
                g.weather = hash(g.id, 31) % WEATHER.length;
                g.temperature = 14 + hash(g.id, 32) % 16;
                if (!g.state.equals(FUTURE)) {
                    if (i > 0) {
                        generateEvents(g);
                    } else if (r < c.events.length) {
                        parseEvents(g, c.events[r]);
                    }
                    addMinorEvents(g);
                    add(g, null, 0, START, 0, 0);
                    add(g, null, 45, HALF_TIME, 0, 0);
                    add(g, null, 46, SECOND_HALF, 0, 0);
                    if (g.state.equals(PAST)) {
                        add(g, null, 90, END, 0, 0);
                    }
                    Collections.sort(g.incidents, new Comparator<Incident>() {
                        @Override
                        public int compare(Incident x, Incident y) {
                            return x.minute - y.minute;
                        }
                    });
                }
                games.add(g);
            }
        }
    }

    /** "minute type side shirt[/shirtOut]" separated by ";", side "+" for the club and "-" for its opponent. */
    private void parseEvents(Game g, String events) {
        for (String event : events.split(";")) {
            String[] p = event.trim().split(" ");
            Team team = p[2].equals("+") == (g.local.id == teamId) ? g.local : g.visit;
            String[] shirts = p[3].split("/");
            add(g, team, Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(shirts[0]),
                    shirts.length > 1 ? Integer.parseInt(shirts[1]) : 0);
        }
    }

    /** Goals, a card and three changes a side for the games the club does not play. */
    private void generateEvents(Game g) {
        int[][] goalCounts = {{0, 1, 1, 2, 2, 3}, {0, 0, 1, 1, 2, 3}};
        for (int side = 0; side < 2; side++) {
            Team team = side == 0 ? g.local : g.visit;
            int goals = goalCounts[side][hash(g.id, side, 1) % 6];
            for (int k = 0; k < goals; k++) {
                int type = hash(g.id, side, 3, k) % 4 == 0 ? GOAL_TYPES[1 + hash(g.id, side, 4, k) % 3] : GOAL_TYPES[0];
                add(g, team, 1 + hash(g.id, side, 2, k) % 89, type,
                        GENERATED_SCORERS[hash(g.id, side, 5, k) % GENERATED_SCORERS.length], 0);
            }
            add(g, team, 1 + hash(g.id, side, 6) % 89, YELLOW, 2 + hash(g.id, side, 7) % 7, 0);
            for (int k = 0; k < GENERATED_IN.length; k++) {
                add(g, team, 58 + 10 * k + hash(g.id, side, 8, k) % 6, CHANGE, GENERATED_IN[k], GENERATED_OUT[k]);
            }
        }
    }

    /** Corners, shots, offsides and free kicks, which the timeline and the summary count. */
    private void addMinorEvents(Game g) {
        int[][] counts = {{CORNER, 1, 6}, {SHOT_WIDE, 2, 5}, {SHOT_ON_TARGET, 1, 4}, {OFFSIDE, 0, 4}, {FREE_KICK, 1, 3}};
        for (int side = 0; side < 2; side++) {
            Team team = side == 0 ? g.local : g.visit;
            for (int[] c : counts) {
                int count = c[1] + hash(g.id, side, c[0]) % c[2];
                for (int k = 0; k < count; k++) {
                    add(g, team, 1 + hash(g.id, side, c[0], k) % 89, c[0],
                            team.starters.get(1 + hash(g.id, side, c[0], k, 1) % 10), 0);
                }
            }
        }
    }

    private void add(Game g, Team team, int minute, int type, int shirt, int shirtOut) {
        Incident incident = new Incident();
        incident.minute = minute;
        incident.type = type;
        incident.team = team;
        if (team != null) {
            incident.local = team == g.local;
            incident.player = team.byShirt(shirt);
            if (shirtOut != 0) {
                incident.in = incident.player;
                incident.out = team.byShirt(shirtOut);
            }
        }
        g.incidents.add(incident);
    }

    /** The minute the game has reached now: 90 once played, -1 before it starts. */
    int clock(Game g) {
        if (g.state.equals(PAST)) {
            return 90;
        }
        if (g.state.equals(FUTURE)) {
            return -1;
        }
        long minutes = Duration.between(g.kickoff, Instant.now()).toMinutes();
        return (int) Math.max(0, Math.min(90, minutes));
    }

    List<Incident> visibleIncidents(Game g) {
        List<Incident> result = new ArrayList<Incident>();
        int clock = clock(g);
        for (Incident incident : g.incidents) {
            if (incident.minute <= clock) {
                result.add(incident);
            }
        }
        return result;
    }

    static boolean isGoal(int type) {
        for (int goal : GOAL_TYPES) {
            if (goal == type) {
                return true;
            }
        }
        return false;
    }

    int goals(Game g, boolean local) {
        int goals = 0;
        for (Incident incident : visibleIncidents(g)) {
            if (incident.team != null && incident.local == local && isGoal(incident.type)) {
                goals++;
            }
        }
        return goals;
    }

    Game game(int id) {
        for (Game g : games) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    Competition competition(int leagueId, int competitionId) {
        for (Competition c : competitions) {
            if (c.leagueId == leagueId && c.competitionId == competitionId) {
                return c;
            }
        }
        return null;
    }

    static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** The table of the played games of rounds before beforeRound, best first. */
    List<Row> table(Competition c, int beforeRound) {
        Map<Integer, Row> rows = new LinkedHashMap<Integer, Row>();
        for (int id : c.teams) {
            Row row = new Row();
            row.team = teams.get(id);
            rows.put(id, row);
        }
        for (Game g : games) {
            if (g.comp == c && g.round < beforeRound && g.state.equals(PAST)) {
                int home = goals(g, true);
                int away = goals(g, false);
                count(rows.get(g.local.id), home, away);
                count(rows.get(g.visit.id), away, home);
            }
        }
        List<Row> table = new ArrayList<Row>(rows.values());
        Collections.sort(table, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                if (a.points() != b.points()) {
                    return b.points() - a.points();
                }
                if (a.goals - a.against != b.goals - b.against) {
                    return (b.goals - b.against) - (a.goals - a.against);
                }
                if (a.goals != b.goals) {
                    return b.goals - a.goals;
                }
                return a.team.name.compareTo(b.team.name);
            }
        });
        return table;
    }

    private static void count(Row row, int scored, int conceded) {
        row.played++;
        row.goals += scored;
        row.against += conceded;
        if (scored > conceded) {
            row.won++;
        } else if (scored == conceded) {
            row.tied++;
        } else {
            row.lost++;
        }
    }

    int lastPlayedRound(Competition c) {
        int last = 0;
        for (Game g : games) {
            if (g.comp == c && g.state.equals(PAST)) {
                last = Math.max(last, g.round);
            }
        }
        return last;
    }

    static int hash(int... values) {
        int h = 17;
        for (int v : values) {
            h = h * 31 + v;
            h ^= h >>> 13;
            h *= 0x5bd1e995;
            h ^= h >>> 15;
        }
        return h & 0x7fffffff;
    }

    static int[] ints(JsonArray array) {
        int[] result = new int[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.get(i).getAsInt();
        }
        return result;
    }

    static String[] strings(JsonArray array) {
        String[] result = new String[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.get(i).getAsString();
        }
        return result;
    }
}
