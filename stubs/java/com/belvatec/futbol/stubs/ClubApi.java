// Replacement for the club's server: computes each service's answer from the season and the request (see shared/API.md).
package com.belvatec.futbol.stubs;

import com.belvatec.futbol.stubs.ClubSeason.Competition;
import com.belvatec.futbol.stubs.ClubSeason.Game;
import com.belvatec.futbol.stubs.ClubSeason.Incident;
import com.belvatec.futbol.stubs.ClubSeason.Player;
import com.belvatec.futbol.stubs.ClubSeason.Row;
import com.belvatec.futbol.stubs.ClubSeason.Team;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ClubApi {

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<String[]>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class News {
        String id, title, body, image;
        Instant date;
        boolean tweet;
    }

    private static final String JSON = "application/json; charset=UTF-8";
    private static final Locale SPANISH = new Locale("es");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] STATISTICS = {"Posesión de balón", "Disparo al arco", "Disparo y afuera",
            "Tiro de esquina", "Tiro Libre", "Offside", "Tarjeta amarilla", "Tarjeta roja", "Cambio"};
    private static final int[] MAJOR = {ClubSeason.START, ClubSeason.END, ClubSeason.YELLOW, ClubSeason.DOUBLE_YELLOW,
            ClubSeason.RED, ClubSeason.CHANGE, 9, 11, 12, 13, ClubSeason.HALF_TIME, ClubSeason.SECOND_HALF};

    private final ClubSeason season;
    private final File dataDir;
    private final String base;
    private final String lastModified;

    ClubApi(ClubSeason season, File dataDir, int port) {
        this.season = season;
        this.dataDir = dataDir;
        this.base = "http://localhost:" + port + "/";
        this.lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(season.loaded.atZone(ZoneOffset.UTC));
    }

    /** path: without the leading "/"; query: the raw text after "?"; headers: names in lower case. */
    Reply answer(String path, String query, Map<String, String> headers) throws IOException {
        String[] q = query.isEmpty() ? new String[0] : URLDecoder.decode(query, "UTF-8").split(",", -1);
        try {
            if (path.startsWith("badges/") || path.startsWith("images/")) {
                return image(path);
            }
            if (path.equals("tienda") || path.startsWith("noticias/") || path.startsWith("patrocinadores/")) {
                String html = page(path);
                return html == null ? Reply.text(404, "Not found")
                        : new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
            JsonElement json = service(path, q);
            if (json == null) {
                return Reply.text(404, "Not found");
            }
            return path.equals("schedule") ? lastModifiedReply(json, headers.get("if-modified-since"))
                    : hashedReply(json, headers.get("if-none-match"));
        } catch (NumberFormatException e) {
            return Reply.text(400, "Bad request");
        } catch (ArrayIndexOutOfBoundsException e) {
            return Reply.text(400, "Bad request");
        }
    }

    private Reply hashedReply(JsonElement json, String ifNoneMatch) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + md5(body) + "\"";
        Reply reply = notModified(etag.equals(ifNoneMatch), body);
        reply.headers.add(new String[]{"ETag", etag});
        return reply;
    }

    private Reply lastModifiedReply(JsonElement json, String ifModifiedSince) {
        Reply reply = notModified(lastModified.equals(ifModifiedSince), json.toString().getBytes(StandardCharsets.UTF_8));
        reply.headers.add(new String[]{"Last-Modified", lastModified});
        return reply;
    }

    /** The app takes any non-2xx for a failure, so "not modified" is a 200 with a "Status Code: 304" header. */
    private static Reply notModified(boolean notModified, byte[] body) {
        if (!notModified) {
            return new Reply(200, JSON, body);
        }
        Reply reply = new Reply(200, JSON, "{}".getBytes(StandardCharsets.UTF_8));
        reply.headers.add(new String[]{"Status Code", "304"});
        return reply;
    }

    private JsonElement service(String path, String[] q) {
        switch (path) {
            case "metadata":
                return app(q, 0) ? metadata() : null;
            case "config_push":
                return app(q, 1) ? channels() : null;
            case "about":
                return app(q, 1) ? about() : null;
            case "news":
                return app(q, 4) ? news(Integer.parseInt(q[1]), Integer.parseInt(q[2]), Integer.parseInt(q[3])) : null;
            case "sponsor":
                return app(q, 2) ? sponsor(q[1]) : null;
            case "youtube_videos":
                return app(q, 1) ? videos() : null;
            case "tournaments_tabs":
                return tabs(Integer.parseInt(q[0]));
            case "schedule":
                return schedule(Integer.parseInt(q[0]));
            case "results":
                return results(Integer.parseInt(q[0]));
            case "previous_games":
                return previousGames(Integer.parseInt(q[0]), season.game(Integer.parseInt(q[1])));
            case "match_detail":
                Game g = season.game(Integer.parseInt(q[0]));
                return g == null ? null : game(g);
            case "match_incidents":
                return incidents(season.game(Integer.parseInt(q[0])), q[1].trim());
            case "match_summary":
                return summary(season.game(Integer.parseInt(q[0])));
            case "match_lineup":
                return lineup(season.game(Integer.parseInt(q[0])), Integer.parseInt(q[1]));
            case "standings":
                return standings(Integer.parseInt(q[0]), Integer.parseInt(q[1]), Integer.parseInt(q[2]), false);
            case "standingsfull":
                return standings(Integer.parseInt(q[0]), Integer.parseInt(q[1]), Integer.parseInt(q[2]), true);
            case "roster":
                return roster(season.teams.get(Integer.parseInt(q[0])));
            case "player_info":
                return player(season.teams.get(Integer.parseInt(q[0])), Integer.parseInt(q[1]));
            default:
                return null;
        }
    }

    /** The first value is the app id, and the query has `count` values (the metadata ping may send none). */
    private boolean app(String[] q, int count) {
        if (count == 0 && q.length == 0) {
            return true;
        }
        if (q.length < Math.max(count, 1)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return q[0].equals(season.appId);
    }

    private JsonElement metadata() {
        JsonObject result = new JsonObject();
        result.addProperty("StoreUrl", base + "tienda");
        JsonArray menu = new JsonArray();
        for (JsonElement e : season.data.getAsJsonArray("Menu")) {
            JsonObject item = new JsonObject();
            item.addProperty("MenuIcon", e.getAsJsonArray().get(0).getAsString());
            item.addProperty("MenuTitle", e.getAsJsonArray().get(1).getAsString());
            menu.add(item);
        }
        result.add("Menu", menu);
        return result;
    }

    private JsonElement channels() {
        JsonArray result = new JsonArray();
        for (JsonElement e : season.data.getAsJsonArray("Channels")) {
            JsonArray row = e.getAsJsonArray();
            JsonObject channel = new JsonObject();
            channel.addProperty("ChannelId", row.get(0).getAsInt());
            channel.addProperty("ChannelName", row.get(1).getAsString());
            channel.addProperty("ChannelDescription", row.get(2).getAsString());
            channel.addProperty("ChannelDefaulValue", row.get(3).getAsBoolean());
            result.add(channel);
        }
        return result;
    }

    private JsonElement about() {
        JsonObject result = new JsonObject();
        result.addProperty("AboutSDTTitle", season.data.get("AboutTitle").getAsString());
        JsonArray tutorial = new JsonArray();
        for (JsonElement e : season.data.getAsJsonArray("Tutorial")) {
            JsonObject item = new JsonObject();
            item.addProperty("AboutSDTTutorialItemText", e.getAsJsonArray().get(0).getAsString());
            item.addProperty("AboutSDTTutorialItemImageName", e.getAsJsonArray().get(1).getAsString());
            tutorial.add(item);
        }
        result.add("Tutorial", tutorial);
        return result;
    }

    private JsonElement sponsor(String screen) {
        JsonObject screens = season.data.getAsJsonObject("SponsorScreens");
        String id = (screens.has(screen) ? screens.get(screen) : screens.get("Default")).getAsString();
        for (JsonElement e : season.data.getAsJsonArray("Sponsors")) {
            JsonArray row = e.getAsJsonArray();
            if (row.get(0).getAsString().equals(id)) {
                JsonObject result = new JsonObject();
                result.addProperty("SponsorId", id);
                result.addProperty("SponsorImageUrl", base + "images/" + row.get(2).getAsString() + ".png");
                result.addProperty("SponsorLinkUrl", base + "patrocinadores/" + id);
                return result;
            }
        }
        return null;
    }

    private JsonElement tabs(int teamId) {
        JsonArray result = new JsonArray();
        for (Competition c : season.competitions) {
            if (ClubSeason.contains(c.teams, teamId)) {
                JsonObject tab = new JsonObject();
                tab.addProperty("Leagueid", c.leagueId);
                tab.addProperty("CompetitionId", c.competitionId);
                tab.addProperty("LeagueName", c.leagueName);
                tab.addProperty("CompetitionName", c.name);
                tab.addProperty("CompetitionColor", c.color);
                result.add(tab);
            }
        }
        return result;
    }

    private JsonElement schedule(int teamId) {
        JsonArray result = new JsonArray();
        for (Game g : season.games) {
            if (g.involves(teamId)) {
                JsonObject item = new JsonObject();
                item.addProperty("LeagueId", g.comp.leagueId);
                item.addProperty("CompetitionId", g.comp.competitionId);
                item.addProperty("GameId", g.id);
                item.addProperty("CompetitionColor", g.comp.color);
                item.addProperty("GameDate", localDate(g).toString());
                item.addProperty("GameTime", ISO.format(g.kickoff.atZone(ZoneOffset.UTC)));
                item.addProperty("GameLocalTime", ISO.format(g.kickoff.atZone(season.zone)));
                item.addProperty("GameTimeUndefined", g.timeUndefined);
                result.add(item);
            }
        }
        return result;
    }

    private JsonElement results(int teamId) {
        JsonArray list = new JsonArray();
        for (Game g : season.games) {
            if (g.involves(teamId)) {
                list.add(game(g));
            }
        }
        return gameSdt(list);
    }

    /** The team's last five played games before the given one, newest first. */
    private JsonElement previousGames(int teamId, Game match) {
        if (match == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (int i = season.games.size() - 1; i >= 0 && list.size() < 5; i--) {
            Game g = season.games.get(i);
            if (g.involves(teamId) && g.state.equals(ClubSeason.PAST) && g.kickoff.isBefore(match.kickoff)) {
                list.add(game(g));
            }
        }
        return gameSdt(list);
    }

    private static JsonElement gameSdt(JsonArray list) {
        JsonObject result = new JsonObject();
        result.add("GameSDT", list);
        return result;
    }

    private JsonObject game(Game g) {
        boolean played = !g.state.equals(ClubSeason.FUTURE);
        JsonObject o = new JsonObject();
        o.addProperty("GameId", g.id);
        o.addProperty("LeagueId", g.comp.leagueId);
        o.addProperty("CompetitionId", g.comp.competitionId);
        o.addProperty("CompetitionColor", g.comp.color);
        o.addProperty("GameLocalTeamId", g.local.id);
        o.addProperty("GameLocalTeamName", g.local.name);
        o.addProperty("GameVisitTeamId", g.visit.id);
        o.addProperty("GameVisitTeamName", g.visit.name);
        o.addProperty("GameDayName", capitalized(localDate(g).getDayOfWeek().getDisplayName(TextStyle.FULL, SPANISH)));
        o.addProperty("GameDateName", roundName(g) + " - " + g.comp.name);
        o.addProperty("GameDate", localDate(g).toString());
        o.addProperty("GameTime", ISO.format(g.kickoff.atZone(ZoneOffset.UTC)));
        o.addProperty("GameTimeCounter", g.state.equals(ClubSeason.CURRENT) ? String.valueOf(season.clock(g)) : "");
        o.addProperty("RoundId", g.round);
        o.addProperty("RoundName", roundName(g));
        o.addProperty("LevelName", g.comp.leagueName);
        o.addProperty("GameStadiumName", g.local.stadium);
        o.addProperty("GameLocalTeamGols", season.goals(g, true));
        o.addProperty("GameVisitTeamGols", season.goals(g, false));
        o.addProperty("GameLocalTeamPenaltyGols", 0);
        o.addProperty("GameVisitTeamPenaltyGols", 0);
        o.addProperty("GameWeatherTemperature", g.temperature);
        o.addProperty("GameWeatherMainDescription", ClubSeason.WEATHER[g.weather]);
        o.addProperty("GameWeatherIconURL", "");
        o.addProperty("GameSummaryAvailable", played);
        o.addProperty("GameTimelineAvailable", played);
        o.addProperty("GameLineupsAvailable", played);
        o.addProperty("GameInProgress", g.state.equals(ClubSeason.CURRENT));
        o.addProperty("GameTimeUndefined", g.timeUndefined);
        o.addProperty("GameState", g.state);
        return o;
    }

    /** Newest first; the CURRENTGAME profile (the dashboard's live ticker) keeps only goals, cards, changes and periods. */
    private JsonElement incidents(Game g, String profile) {
        if (g == null) {
            return null;
        }
        JsonArray result = new JsonArray();
        List<Incident> visible = season.visibleIncidents(g);
        for (int i = visible.size() - 1; i >= 0; i--) {
            Incident incident = visible.get(i);
            if (profile.equals("CURRENTGAME") && !ClubSeason.contains(MAJOR, incident.type)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("IncidentTypeId", incident.type);
            o.addProperty("IncidentTeamId", incident.team == null ? 0 : incident.team.id);
            o.addProperty("IncidentTeamIsLocal", incident.local);
            o.addProperty("IncidentMinute", incident.minute);
            names(o, "IncidentPlayer", incident.player);
            names(o, "IncidentInPlayer", incident.in);
            names(o, "IncidentOutPlayer", incident.out);
            result.add(o);
        }
        return result;
    }

    private static void names(JsonObject o, String prefix, Player p) {
        o.addProperty(prefix + "FirstName", p == null ? "" : p.first);
        o.addProperty(prefix + "LastName", p == null ? "" : p.last);
    }

    /** Counted from the incidents so far; the possession is the game's own figure. */
    private JsonElement summary(Game g) {
        if (g == null) {
            return null;
        }
        JsonArray statistics = new JsonArray();
        if (!g.state.equals(ClubSeason.FUTURE)) {
            int[][] values = new int[STATISTICS.length][2];
            values[0][0] = g.possession;
            values[0][1] = 100 - g.possession;
            for (Incident incident : season.visibleIncidents(g)) {
                if (incident.team == null) {
                    continue;
                }
                int row = statisticRow(incident.type);
                if (row > 0) {
                    values[row][incident.local ? 0 : 1]++;
                }
            }
            for (int i = 0; i < STATISTICS.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("StatisticName", STATISTICS[i]);
                o.addProperty("StatisticLocalValue", values[i][0]);
                o.addProperty("StatisticVisitValue", values[i][1]);
                statistics.add(o);
            }
        }
        JsonObject result = new JsonObject();
        result.add("Statistics", statistics);
        return result;
    }

    private static int statisticRow(int type) {
        if (ClubSeason.isGoal(type) || type == ClubSeason.SHOT_ON_TARGET) {
            return 1;
        }
        switch (type) {
            case ClubSeason.SHOT_WIDE:
                return 2;
            case ClubSeason.CORNER:
                return 3;
            case ClubSeason.FREE_KICK:
                return 4;
            case ClubSeason.OFFSIDE:
                return 5;
            case ClubSeason.YELLOW:
                return 6;
            case ClubSeason.RED:
            case ClubSeason.DOUBLE_YELLOW:
                return 7;
            case ClubSeason.CHANGE:
                return 8;
            default:
                return 0;
        }
    }

    /** Starters, substitutes and the coach ("DT"); empty before the game. */
    private JsonElement lineup(Game g, int teamId) {
        if (g == null || !g.involves(teamId)) {
            return null;
        }
        JsonArray result = new JsonArray();
        if (g.state.equals(ClubSeason.FUTURE)) {
            return result;
        }
        Team team = season.teams.get(teamId);
        List<Player> players = new ArrayList<Player>();
        for (int shirt : team.starters) {
            players.add(team.byShirt(shirt));
        }
        for (int shirt : team.subs) {
            players.add(team.byShirt(shirt));
        }
        players.add(team.coach());
        for (Player p : players) {
            boolean coach = p == team.coach();
            JsonObject o = new JsonObject();
            o.addProperty("PlayerId", String.valueOf(p.id));
            o.addProperty("PlayerFullName", p.name());
            o.addProperty("PlayerImageUrl", photo(p));
            o.addProperty("GameTeamPlayerRole", coach ? "DT" : p.role);
            o.addProperty("GameTeamPlayerStarting", !coach && team.starters.contains(p.shirt));
            o.addProperty("GameTeamPlayerIsCaptain", p.shirt == team.captain && !coach);
            o.addProperty("GameTeamPlayerShirtNumber", p.number);
            result.add(o);
        }
        return result;
    }

    /** The played games' table; the change compares it with the table before the last played round. */
    private JsonElement standings(int leagueId, int competitionId, int teamId, boolean full) {
        Competition c = season.competition(leagueId, competitionId);
        if (c == null || !ClubSeason.contains(c.teams, teamId)) {
            return null;
        }
        int last = season.lastPlayedRound(c);
        List<Row> table = season.table(c, Integer.MAX_VALUE);
        List<Row> before = season.table(c, last);
        JsonArray result = new JsonArray();
        for (int i = 0; i < table.size(); i++) {
            Row row = table.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("TeamId", row.team.id);
            o.addProperty("TeamName", row.team.name);
            o.addProperty("CompetitionTeamPosition", String.valueOf(i + 1));
            o.addProperty("CompetitionTeamPoints", row.points());
            if (full) {
                o.addProperty("CompetitionTeamGamesWon", row.won);
                o.addProperty("CompetitionTeamGamesTied", row.tied);
                o.addProperty("CompetitionTeamGamesLost", row.lost);
                o.addProperty("CompetitionTeamGols", row.goals);
                o.addProperty("CompetitionTeamGolsAgainst", row.against);
                o.addProperty("CompetitionTeamPlayedGames", row.played);
                o.addProperty("CompetitionTeamGolDifference", row.goals - row.against);
            } else {
                int previous = i;
                for (int k = 0; k < before.size(); k++) {
                    if (before.get(k).team == row.team) {
                        previous = k;
                    }
                }
                o.addProperty("TeamImageUrl", badge(row.team));
                o.addProperty("CompetitionTeamPositionChange", last <= 1 || previous == i ? "S" : previous > i ? "U" : "D");
            }
            result.add(o);
        }
        return result;
    }

    private JsonElement roster(Team team) {
        if (team == null) {
            return null;
        }
        JsonArray result = new JsonArray();
        for (Player p : team.squad) {
            result.add(player(p));
        }
        return result;
    }

    private JsonObject player(Player p) {
        JsonObject o = new JsonObject();
        o.addProperty("PlayerId", p.id);
        o.addProperty("PlayerFirstName", p.first);
        o.addProperty("PlayerLastName", p.last);
        o.addProperty("SquadRole", p.role);
        o.addProperty("SquadShirtNumber", p.number);
        o.addProperty("PlayerImageUrl", photo(p));
        return o;
    }

    /** The roster keys plus a biography and a profile with the season's figures from the games. */
    private JsonElement player(Team team, int playerId) {
        Player p = team == null ? null : team.byId(playerId);
        if (p == null) {
            return null;
        }
        int games = 0;
        int goals = 0;
        for (Game g : season.games) {
            if (g.involves(team.id) && !g.state.equals(ClubSeason.FUTURE)) {
                games++;
                for (Incident incident : season.visibleIncidents(g)) {
                    if (incident.player == p && incident.in == null && ClubSeason.isGoal(incident.type)) {
                        goals++;
                    }
                }
            }
        }
        boolean staff = p.role.equals(ClubSeason.ROLES[4]);
        String born = p.city.isEmpty() ? p.country : p.city + " (" + p.country + ")";
        String joined = p.from.isEmpty() ? (staff ? "Se sumó al club en " : "Surgió de las divisiones inferiores y debutó en ") + p.since + "."
                : "Llegó al club en " + p.since + " desde " + p.from + ".";
        String profile;
        if (staff) {
            profile = (p.number.equals("DT") ? "Director técnico" : "Integrante del cuerpo técnico") + " del primer equipo: "
                    + games + " partidos en la temporada.";
        } else {
            profile = p.role + ". En la temporada: " + (team.starters.contains(p.shirt) ? games : 0)
                    + " partidos como titular y " + goals + (goals == 1 ? " gol." : " goles.");
        }
        JsonObject o = player(p);
        o.addProperty("PlayerBackground", "Nació en " + born + ". " + joined);
        o.addProperty("PlayerProfile", profile);
        o.addProperty("PlayerCountry", p.country);
        o.addProperty("PlayerAge", p.age);
        o.addProperty("PlayerWeight", p.weight);
        o.addProperty("PlayerHeight", p.height);
        return o;
    }

    /** filter 0 all, 1 news, 2 tweets; positions count down over the whole list. */
    private JsonElement news(int filter, int from, int count) {
        List<News> all = news(Instant.now());
        JsonArray result = new JsonArray();
        int index = 0;
        for (int i = 0; i < all.size(); i++) {
            News n = all.get(i);
            if (filter == 1 && n.tweet || filter == 2 && !n.tweet) {
                continue;
            }
            if (index >= from && index < from + count) {
                JsonObject o = new JsonObject();
                o.addProperty("NewsItemId", n.id);
                o.addProperty("NewsItemPosition", all.size() - i);
                o.addProperty("NewsItemTitle", n.title);
                o.addProperty("NewsItemBody", n.body);
                o.addProperty("NewsItemDateTime", ISO.format(n.date.atZone(ZoneOffset.UTC)));
                o.addProperty("NewsItemBigImageUrl", n.tweet ? "" : n.image);
                o.addProperty("NewsItemUrl", base + "noticias/" + n.id);
                o.addProperty("NewsItemUrlShort", base + "noticias/" + n.id);
                o.addProperty("NewsItemType", n.tweet ? 2 : 1);
                if (n.tweet) {
                    o.addProperty("NewsItemTwitterUserHandle", season.twitterHandle);
                    o.addProperty("NewsItemTwitterUserName", club().name);
                    o.addProperty("NewsItemTwitterUserImageUrl", badge(club()));
                    o.addProperty("NewsItemImageUrl", "");
                }
                result.add(o);
            }
            index++;
        }
        return result;
    }

    /** The data's news and tweets plus, from the games: reports, final-score tweets, the kick-off tweet and previews. */
    List<News> news(Instant at) {
        List<News> list = new ArrayList<News>();
        JsonArray hand = season.data.getAsJsonArray("News");
        for (int i = 0; i < hand.size(); i++) {
            JsonArray row = hand.get(i).getAsJsonArray();
            list.add(news(String.valueOf(100 + i), day(row), false, row.get(2).getAsString(), row.get(3).getAsString(),
                    badge(club())));
        }
        JsonArray tweets = season.data.getAsJsonArray("Tweets");
        for (int i = 0; i < tweets.size(); i++) {
            JsonArray row = tweets.get(i).getAsJsonArray();
            list.add(news(String.valueOf(200 + i), day(row), true, row.get(2).getAsString(), row.get(2).getAsString(), ""));
        }
        for (Game g : season.games) {
            if (!g.involves(season.teamId)) {
                continue;
            }
            Team opponent = g.local.id == season.teamId ? g.visit : g.local;
            String where = g.comp.leagueName + ", " + g.comp.name + ", " + roundName(g) + ": ";
            if (g.state.equals(ClubSeason.PAST)) {
                int own = season.goals(g, g.local == club());
                int other = season.goals(g, g.local != club());
                String title = (own > other ? "Victoria " + own + "-" + other + " ante "
                        : own == other ? "Empate " + own + "-" + other + " con " : "Derrota " + own + "-" + other + " frente a ")
                        + opponent.name;
                String body = where + g.local.name + " y " + g.visit.name + " jugaron en el " + g.local.stadium
                        + ". Resultado final: " + score(g) + ".\n" + scorers(g);
                list.add(news(g.id + "1", g.kickoff.plus(125, ChronoUnit.MINUTES), false, title, body, badge(opponent)));
                String tweet = "Final en el " + g.local.stadium + ": " + score(g) + ". #VamosBelva";
                list.add(news(g.id + "2", g.kickoff.plus(115, ChronoUnit.MINUTES), true, tweet, tweet, ""));
            } else if (g.state.equals(ClubSeason.CURRENT)) {
                String tweet = "¡Empezó el partido! " + g.local.name + " - " + g.visit.name + " en el " + g.local.stadium
                        + ". #VamosBelva";
                list.add(news(g.id + "2", g.kickoff, true, tweet, tweet, ""));
            } else if (!g.kickoff.minus(5, ChronoUnit.DAYS).isAfter(at)) {
                LocalDate date = localDate(g);
                String body = where + "el partido se juega el " + date.getDayOfWeek().getDisplayName(TextStyle.FULL, SPANISH)
                        + " " + date.getDayOfMonth() + " de " + date.getMonth().getDisplayName(TextStyle.FULL, SPANISH)
                        + (g.timeUndefined ? ", con horario a confirmar," : " a las "
                        + g.kickoff.atZone(season.zone).toLocalTime().truncatedTo(ChronoUnit.MINUTES))
                        + " en el " + g.local.stadium + ".";
                list.add(news(g.id + "3", g.kickoff.minus(5, ChronoUnit.DAYS), false,
                        "Previa: " + g.local.name + " - " + g.visit.name, body, badge(opponent)));
            }
        }
        List<News> published = new ArrayList<News>();
        for (News n : list) {
            if (!n.date.isAfter(at)) {
                published.add(n);
            }
        }
        Collections.sort(published, new Comparator<News>() {
            @Override
            public int compare(News a, News b) {
                return b.date.compareTo(a.date);
            }
        });
        return published;
    }

    private static News news(String id, Instant date, boolean tweet, String title, String body, String image) {
        News n = new News();
        n.id = id;
        n.date = date;
        n.tweet = tweet;
        n.title = title;
        n.body = body;
        n.image = image;
        return n;
    }

    private String scorers(Game g) {
        StringBuilder text = new StringBuilder();
        for (Incident incident : season.visibleIncidents(g)) {
            if (ClubSeason.isGoal(incident.type)) {
                text.append(text.length() == 0 ? "Goles: " : ", ").append(incident.player.name()).append(" ")
                        .append(incident.minute).append("' (").append(incident.team.name).append(")");
            }
        }
        return text.length() == 0 ? "No hubo goles." : text.append(".").toString();
    }

    /** The data's videos plus a summary of each of the club's last five played games, newest first. */
    private JsonElement videos() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<Instant> dates = new ArrayList<Instant>();
        for (JsonElement e : season.data.getAsJsonArray("Videos")) {
            JsonArray row = e.getAsJsonArray();
            Instant date = season.today.plusDays(row.get(4).getAsInt()).atTime(12, 0).atZone(season.zone).toInstant();
            list.add(video(row.get(0).getAsString(), row.get(1).getAsString(), row.get(2).getAsString(),
                    row.get(3).getAsInt(), date, badge(club())));
            dates.add(date);
        }
        int summaries = 0;
        for (int i = season.games.size() - 1; i >= 0 && summaries < 5; i--) {
            Game g = season.games.get(i);
            if (g.involves(season.teamId) && g.state.equals(ClubSeason.PAST)) {
                Team opponent = g.local.id == season.teamId ? g.visit : g.local;
                Instant date = g.kickoff.plus(3, ChronoUnit.HOURS);
                list.add(video(String.format("belva%06d", g.id), "Resumen: " + score(g),
                        (3 + ClubSeason.hash(g.id, 40) % 4) + ":" + String.format("%02d", ClubSeason.hash(g.id, 41) % 60),
                        1000 + ClubSeason.hash(g.id, 42) % 20000, date, badge(opponent)));
                dates.add(date);
                summaries++;
            }
        }
        JsonArray result = new JsonArray();
        while (!dates.isEmpty()) {
            int newest = dates.indexOf(Collections.max(dates));
            result.add(list.remove(newest));
            dates.remove(newest);
        }
        return result;
    }

    private JsonObject video(String id, String title, String duration, int views, Instant date, String thumbnail) {
        long days = Duration.between(date, Instant.now()).toDays();
        JsonObject o = new JsonObject();
        o.addProperty("youtubeVideoId", id);
        o.addProperty("youtubeVideoUrl", thumbnail);
        o.addProperty("youtubeVideoTitle", title);
        o.addProperty("youtubeVideoDuration", duration);
        o.addProperty("youtubeVideoChannelTitle", season.videoChannel);
        o.addProperty("youtubeVideoViews", String.format(Locale.GERMANY, "%,d", views));
        o.addProperty("youtubeVideoTimeAgo", days == 0 ? "hoy" : days == 1 ? "hace 1 día" : "hace " + days + " días");
        return o;
    }

    private String page(String path) {
        StringBuilder html = new StringBuilder();
        if (path.equals("tienda")) {
            String title = season.data.get("StoreTitle").getAsString();
            html.append("<h1>").append(escape(title)).append("</h1><ul>");
            for (JsonElement e : season.data.getAsJsonArray("StoreItems")) {
                html.append("<li>").append(escape(e.getAsString())).append("</li>");
            }
            return document(title, html.append("</ul>").toString());
        }
        String id = path.substring(path.indexOf('/') + 1);
        if (path.startsWith("noticias/")) {
            for (News n : news(Instant.now())) {
                if (n.id.equals(id)) {
                    html.append("<h1>").append(escape(n.title)).append("</h1><p>")
                            .append(ISO.format(n.date.atZone(season.zone)).replace('T', ' ')).append("</p>");
                    if (!n.image.isEmpty()) {
                        html.append("<img src=\"").append(n.image).append("\">");
                    }
                    return document(n.title, html.append("<p>").append(escape(n.body).replace("\n", "<br>"))
                            .append("</p>").toString());
                }
            }
            return null;
        }
        for (JsonElement e : season.data.getAsJsonArray("Sponsors")) {
            JsonArray row = e.getAsJsonArray();
            if (row.get(0).getAsString().equals(id)) {
                String name = row.get(1).getAsString();
                return document(name, "<h1>" + escape(name) + "</h1><img src=\"" + base + "images/"
                        + row.get(2).getAsString() + ".png\"><p>Patrocinador oficial del " + escape(club().name) + ".</p>");
            }
        }
        return null;
    }

    private static String document(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Reply image(String path) throws IOException {
        File file = new File(dataDir, path);
        if (!path.endsWith(".png") || path.contains("..") || !file.isFile()) {
            return Reply.text(404, "Not found");
        }
        return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private Team club() {
        return season.teams.get(season.teamId);
    }

    private String badge(Team team) {
        return base + "badges/" + team.id + ".png";
    }

    private String photo(Player p) {
        return p.photo.isEmpty() ? "" : base + "images/" + p.photo + ".png";
    }

    private String roundName(Game g) {
        return g.comp.roundName + " " + g.round;
    }

    private String score(Game g) {
        return g.local.name + " " + season.goals(g, true) + " - " + season.goals(g, false) + " " + g.visit.name;
    }

    private LocalDate localDate(Game g) {
        return g.kickoff.atZone(season.zone).toLocalDate();
    }

    private Instant day(JsonArray row) {
        return season.today.plusDays(row.get(0).getAsInt()).atTime(LocalTime.parse(row.get(1).getAsString()))
                .atZone(season.zone).toInstant();
    }

    private static String capitalized(String text) {
        return text.substring(0, 1).toUpperCase(SPANISH) + text.substring(1);
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
