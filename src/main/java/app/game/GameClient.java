/*
 * Posts numbered requests to one game server and turns its '#'-separated text replies into static
 * client state. requestIfStale either answers cached request types by queuing the matching event,
 * or starts a thread that runs sendRequest. sendRequest builds a form body, posts it through
 * postRequest and checks the reply for a '%' error marker before parsing it by type. The parse
 * methods read fields left to right, each returning or indexing past what it consumed, so their
 * call order must match the server's field order. Results land in static fields here and in
 * BattleManager, PlayerTurns, SessionState, ConfigState and Settings, and outcome events go to
 * GameRenderer.pendingActions.
 */
package app.game;

import android.os.Build;

import game.Settings;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Every member is static, so all request threads and all callers share one set of fields; the
 * class keeps no per-instance state.
 */
public abstract class GameClient {
    /**
     * Chosen by parseErrorCode from the error name in a reply, and left at its last value when a
     * reply carries no known error name; it starts at 1.
     */
    public static int dialogState = 1;
    /**
     * Set true by requestIfStale before each real or cached answer; no method in this class sets
     * it back to false.
     */
    public static boolean waitingForResponse = false;
    /**
     * Replaced by parseCards from reply 1, and from replies to types 2, 6, 7, 8, 16, 23, 27 and 28
     * when their status is 0 or 1; findCard searches it when useCardList is true.
     */
    public static final ArrayList cardList = new ArrayList();
    /**
     * Second card list, replaced by replies to types 6, 7, 8, 16 and 28 with status 0 or 1, and by
     * reply 25.
     */
    public static final ArrayList cardListAlt = new ArrayList();
    /**
     * Type of the latest request given to postRequest; it is set before the post, so it names the
     * request in flight even when that post fails.
     */
    public static int requestType = 0;
    /**
     * Replaced by reply 22 and searched by findCard when useCardList is false.
     */
    public static final ArrayList cardPool = new ArrayList();
    /**
     * Reset to 0 after each reply that passes the error check and parses without an exception; no
     * method in this class increments it.
     */
    public static int requestRetries = 0;
    /**
     * Filled by parseOpponentInfo; when the reply's id is 0 only id changes, and title and
     * subtitle keep their earlier values.
     */
    public static final ServerNotice connectionState = new ServerNotice();
    /**
     * Threshold used by parseGameState for the synthetic type-10 event. sendRequest sets it to
     * 100000 while parsing status-5 and type-10 replies, to the parsed event count afterwards, and
     * to 0 around battle-start and replay replies; parseGameState sets it itself when responseCode
     * is 3.
     */
    public static int playedEvents = 0;
    /**
     * Sent as cd_version with types 2, 6, 7, 8, 16, 23 and 27, and replaced by parseDeckStatus
     * only when a reply carries a nonzero version.
     */
    public static int cardVersion = 0;
    /**
     * Replaced by reply 13; no timestamp is kept for it, so requestIfStale never answers it from
     * cache.
     */
    public static final ArrayList liveGames = new ArrayList<>();
    /**
     * One id sent under different keys: card_type for types 6 and 7, adventure for 14, playoff_id
     * for 32, and battle_id for 10, 11, 12 and 19. Type 10 also compares it with watchedBattleId.
     */
    public static int battleId = 0;
    /**
     * Replaced by reply 18, whose fetch time is kept in gamesListTime.
     */
    public static final ArrayList recentGames = new ArrayList<>();
    /**
     * This list and abilityTexts hold id/text pairs from parseDeckStatus, and are replaced only
     * when a reply carries a nonzero card version.
     */
    public static final ArrayList cardDescriptions = new ArrayList<>();
    public static final ArrayList abilityTexts = new ArrayList<>();
    /**
     * Both lists come from reply 17 through parseLeaderboardEntries, and getLeaderboardList
     * exposes them as kinds 1 and 2.
     */
    public static final ArrayList leagueEntriesA = new ArrayList<>();
    public static final ArrayList leagueEntriesB = new ArrayList<>();
    /**
     * Both lists come from reply 34 and are exposed as kinds 3 and 4.
     */
    public static final ArrayList pointsEntries = new ArrayList<>();
    public static final ArrayList pointsEntriesAlt = new ArrayList<>();
    /**
     * Built by setActionParam and sent under the action key with type 4. It is emptied once a
     * type-4 reply has been parsed, and isIdle treats an empty value as no action pending.
     */
    public static String actionParam = "";
    /**
     * Sent URL-encoded with type 5 and emptied as soon as it is added to the body, before the post
     * runs.
     */
    public static String pendingChat = "";
    /**
     * Status read by parseStatusCode. sendRequest branches on it for types 2, 6, 7, 8, 16, 23, 27
     * and 28, and parseGameState checks it for 3; reply 24 sets it to 0 directly.
     */
    public static int responseCode = 0;
    /**
     * Read only by getElapsedTime; this class never assigns it.
     */
    public static long elapsedBase = 0;
    /**
     * These turn fields and rightTurnLength are written from the tail of parseGameState, after the
     * event list.
     */
    public static long turnStartTime = 0;
    /**
     * This value and localTimeBase are captured together in parseServerTime: the server's time
     * field and the local clock at the same moment.
     */
    public static long serverTimeBase = 0;
    public static long localTimeBase = 0;
    public static long leftTurnLength = 0;
    public static long rightTurnLength = 0;
    /**
     * Built by buildSelectedCards and sent as bs_info with type 23 and as selected_cards with
     * types 3, 14 and 32. It starts null, and Java string concatenation would write that as the
     * text "null".
     */
    public static String selectedCards;
    /**
     * These seven stamps come from getElapsedTime and record the last successful fetch for request
     * types 15, 29, 31, 17, 34, 18 and 22, in that order. requestIfStale measures their age
     * against its windows, and setting one to 0 makes the next request of that type go out.
     */
    public static long leagueInfoTime = 0;
    public static long playOffInfoTime = 0;
    public static long playOffScheduleTime = 0;
    public static long trophyLeaderboardTime = 0;
    public static long pointsLeaderboardTime = 0;
    public static long gamesListTime = 0;
    public static long allCardsTime = 0;
    /**
     * Set to getElapsedTime on every requestIfStale call; nothing in this class reads it.
     */
    public static long throttleStart = 0;
    /**
     * Endpoint for every POST in postRequest; both SDK branches open the same URL.
     */
    public static String serverUrl = "https://www.gameserver.example/sc_main.php";
    


    /**
     * Reads the first '#'-ended field as an int into combo and returns the text after that '#'.
     * For "7#12#x", combo becomes 7 and "12#x" is returned. Without a '#', indexOf gives -1 and
     * substring throws.
     */
    public static String parseIntPrefix(String reply, GameProfile outProfile){
        int startIndex = 0;
        int endPoint = 0;
        endPoint = reply.indexOf('#',startIndex);
            String temp = reply.substring(startIndex,endPoint);
            outProfile.combo = Integer.parseInt(temp);
        return reply.substring(endPoint+1);
    }
    /**
     * Reads combo and then coinBalance. Anything after them is ignored.
     */
    public static void parseTwoIntPrefix(String reply, GameProfile outProfile) {
        // Returns nothing, so reply types 26 and 30, which call it, read no further fields. Both
        // numbers must end with '#': for "3#150#", combo becomes 3 and coinBalance 150.
        int startIndex = 0;
        int endPoint = reply.indexOf('#', startIndex);
        String temp = reply.substring(startIndex, endPoint);
        outProfile.combo = Integer.parseInt(temp);
        startIndex = endPoint + 1;
        endPoint = reply.indexOf('#', startIndex);
        temp = reply.substring(startIndex, endPoint);
        outProfile.coinBalance = Integer.parseInt(temp);
    }
    /**
     * Stores the leading long as serverTimeBase and records System.currentTimeMillis as
     * localTimeBase in the same step, so getElapsedTime can shift times by their difference.
     * Returns the text after the field.
     */
    public  static String parseServerTime(String reply){
        int startIndex = 0;
        int endPoint = 0;
        endPoint = reply.indexOf('#',startIndex);
        String temp = reply.substring(startIndex,endPoint);
        serverTimeBase = Long.parseLong(temp);
        localTimeBase = System.currentTimeMillis();
       return reply.substring(endPoint+1);
    }

    /**
     * Collects every BattleManager unit whose kind is 1 as a colorIndex#typeId pair, with '#' only
     * between pairs. Kind-1 units with color 3, type 17 and with color 5, type 2, plus any units
     * of other kinds, give "3#17#5#2". With no kind-1 units the result is "".
     */
    public static void buildSelectedCards() {
        StringBuilder out = new StringBuilder();
        int size = BattleManager.units.size();
        for(int i=0;i<size;i++){
            Piece temp = (Piece) BattleManager.units.get(i);
            if (temp.kind == 1) {
                if (out.length() > 0) {
                    out.append("#");
                }
                out.append(temp.colorIndex);
                out.append("#");
                out.append(temp.typeId);
            }
        }
        selectedCards = out.toString();
    }

    /**
     * Sends data as the body of a form POST to serverUrl and returns the whole reply. readLine
     * drops line terminators, so a multi-line reply comes back joined with nothing between the
     * lines. Both branches take the same steps: from SDK 24 on, the connection is cast to
     * HttpsURLConnection, before that to HttpURLConnection. Any IOException, including the one
     * getInputStream raises for an HTTP error status, propagates to sendRequest.
     */
    public static String postRequest(String data) throws IOException {
        if (Build.VERSION.SDK_INT >= 24) {
            URL url = new URL(serverUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true); // Triggers POST.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Declares the body length up front, so the body is streamed with a fixed
            // Content-Length instead of being buffered first.
            connection.setFixedLengthStreamingMode(data.length());
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(data);
            // Closing the writer flushes and ends the body; the reply is read only after that.
            out.close();
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            String response = builder.toString();
            connection.disconnect();
            return response;
        }

        URL url = new URL(serverUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoOutput(true); // Triggers POST.
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        urlConnection.setFixedLengthStreamingMode(data.length());
        PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
        out.print(data);
        out.close();
        InputStream inputStream = urlConnection.getInputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder buffer = new StringBuilder();
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            buffer.append(inputLine);
        }
        in.close();
        String response = buffer.toString();
        urlConnection.disconnect();
        return response;
    }

    /**
     * Runs one request of type N on the calling thread. It builds the body, posts it, lets
     * parseErrorCode reject error replies, then parses the reply according to N and queues an
     * event for GameRenderer. Each parse call gets the text left over by the one before, so the
     * calls in every case follow the server's field order and cannot be reordered.
     */
    public static void sendRequest(int N){
        try {
            // Every body starts with the fixed sc_code and req_type pairs, and each later
            // parameter is appended with a leading '&'.
            String data = "sc_code=scWq2J&req_type=" + N;
            int version;
            // Types 1 and below, 24, 25 and 27 send no id and no playerName uid, and their version
            // is the bare offset; type 27 adds its own uid below. For other types, version is
            // score plus 786432, so a score of 12 is sent as 786444.
            if (N > 1 && N != 24 && N != 25 && N != 27) {
                // playerId is sent as the id. indexOfPlayer compares leaderboard entries
                // against the same value.
                data = (data + "&id=" + BattleManager.playerState.playerId) + "&uid=" + BattleManager.playerState.playerName;
                version = BattleManager.playerState.score;
            } else {
                version = 0;
            }
            data = data + "&version=" + (version + 786432);
            // Card-related types also send cardVersion. Types 6 and 7 add battleId as card_type,
            // 23 adds selectedCards as bs_info, and 27 adds ActionDispatcher.label as uid.
            if (N == 2 || N == 6 || N == 7 || N == 8 || N == 16 || N == 23 || N == 27) {
                data = data + "&cd_version=" + cardVersion;
                if (N == 6 || N == 7) {
                    data = data + "&card_type=" + battleId;
                } else if (N == 23) {
                    data = data + "&bs_info=" + selectedCards;
                } else if (N == 27) {
                    data = data + "&uid=" + ActionDispatcher.label;
                }
            } else if (N == 3 || N == 14 || N == 32) {
                data = data + "&selected_cards=" + selectedCards;
                if (N == 14) {
                    data = data + "&adventure=" + battleId;
                } else if (N == 32) {
                    data = data + "&playoff_id=" + battleId;
                }
            } else if (N == 4) {
                // Sent exactly as built, in setActionParam's action[#source][#target] form.
                data = data + "&action=" + actionParam;
            } else if (N == 5) {
                if (!pendingChat.isEmpty()) {
                    // Only this text is URL-encoded here. It is cleared right after being added,
                    // so the next type-5 request carries no chat unless new text is set.
                    data = data + "&chat=" + URLEncoder.encode(pendingChat, "UTF-8");
                    pendingChat = "";
                }
            } else if (N == 10 || N == 11 || N == 12 || N == 19) {
                // add_viewer is sent only when watchedBattleId differs from the battle being watched.
                if (N == 10 && BattleManager.playerState.watchedBattleId != battleId) {
                    data = data + "&add_viewer=1";
                }
                // Types 10, 11, 12 and 19 all name the battle through battle_id.
                data = data + "&battle_id=" + battleId;
            } else if (N == 21) {
                // The new name comes from ActionDispatcher.label and is URL-encoded.
                data = data + "&new_name=" + URLEncoder.encode(ActionDispatcher.label, "UTF-8");
            } else if (N == 28) {
                // Type 28 appends Settings.statusText as it stands, with no key or separator added
                // here.
                data = data + Settings.statusText;
            }
            requestType = N;
            // Blocking network call; any exception skips all parsing below and goes to the catch
            // blocks.
            String response = postRequest(data);

            // Error replies post EVENT_SITUATION and skip the per-type parsing. requestRetries is then
            // left as it was.
            if (parseErrorCode(response, BattleManager.playerState)) {
                GameRenderer.pendingActions.add(EventType.EVENT_SITUATION);
                return;
            }
            // Each case queues one event. A type with no case parses nothing and queues no event,
            // but still resets requestRetries.
            switch (N) {
                case 1:
                    // Reply 1 order: game config, server time, playerId and playerName, combo,
                    // profile, cards, deck status. Unlike the type-2 group, it has no status code,
                    // tag or opponent fields.
                    response = parseGameConfig(response);
                    response = parseServerTime(response);
                    response = parseFieldsPrefix(response, BattleManager.playerState, 1);
                    response = parseIntPrefix(response,BattleManager.playerState);
                    response = parseUserProfile(response, BattleManager.playerState);
                    response = parseCards(response,cardList);
                    parseDeckStatus(response);
                    // Reply 1 always queues a profile save, whatever parseDeckStatus returned.
                    GameRenderer.pendingActions.add(EventType.EVENT_SAVE_PROFILE);
                    GameRenderer.pendingActions.add(EventType.EVENT_DATA_RECEIVED);
                    break;
                case 2:
                case 6:
                case 7:
                case 8:
                case 16:
                case 23:
                case 27:
                case 28:
                    if(N==27){
                        // Reply 27 begins with playerId, playerName and score, ahead of the status
                        // code.
                        response = parseFieldsPrefix(response,BattleManager.playerState,2);
                        GameRenderer.pendingActions.add(EventType.EVENT_SAVE_PROFILE);
                    }
                    // The status code decides what follows: 0 and 1 carry a full profile, 5 a
                    // running game, and 16 a league header. Any other code reads nothing more but
                    // still queues EVENT_DATA_RECEIVED.
                    response = parseStatusCode(response);
                    switch(responseCode){
                        case 0:
                        case 1:
                            response = parseGameConfig(response);
                            response = parseServerTime(response);
                            // Here the prefix gives playerId only, and the tag pair follows
                            // through parseNameField; reply 1 reads playerName in this place
                            // instead.
                            response = parseFieldsPrefix(response, BattleManager.playerState, 0);
                            response = parseNameField(response,BattleManager.playerState);
                            response = parseIntPrefix(response,BattleManager.playerState);
                            response = parseUserProfile(response, BattleManager.playerState);
                            response = parseOpponentInfo(response);
                            response = parseCards(response,cardList);
                            boolean needSave;
                            // Types 6, 7, 8, 16 and 28 carry a second card list for cardListAlt
                            // ahead of the deck status; 2, 23 and 27 go straight to the deck
                            // status.
                            if(N == 6 || N == 7 || N == 8 || N == 16 || N == 28){
                                response = parseCards(response,cardListAlt);
                                needSave = parseDeckStatus(response);
                            }
                            else {
                                needSave = parseDeckStatus(response);
                            }
                            // A save is queued only when parseDeckStatus found a nonzero card
                            // version. For type 27, one save was already queued above.
                            if(needSave) {
                                GameRenderer.pendingActions.add(EventType.EVENT_SAVE_PROFILE);
                            }
                            break;
                        case 5:
                            // A playedEvents of 100000 keeps parseGameState from appending a type-10
                            // event unless more than 100000 events arrive. Afterwards playedEvents is
                            // set to the real event count, which later replies are measured
                            // against.
                            playedEvents = 100000;
                            // Status 5 has no profile: config, slot settings, server time and then
                            // the game state.
                            response = parseGameConfig(response);
                            response = parseGameSettings(response);
                            response = parseServerTime(response);
                            parseGameState(response);
                            playedEvents = BattleManager.waveEvents.size();
                            break;
                        case 16:
                            // For status 16 only the league name and place are read.
                            // Clearing leagueInfoTime forces the next league info request to go to
                            // the server.
                            parseLeagueHeader(response);
                            leagueInfoTime = 0;
                            break;
                    }
                    GameRenderer.pendingActions.add(EventType.EVENT_DATA_RECEIVED);
                    break;
                case 3:
                case 14:
                case 32:
                    response = parseStatusCode(response);
                    // Battle-start replies: status, slot settings, server time, then the game
                    // state.
                    response = parseGameSettings(response);
                    response = parseServerTime(response);
                    parseGameState(response);
                    if(N == 32){
                        // Dropping the schedule stamp and queue makes the next type-31 request
                        // skip the five-minute cache.
                        playOffScheduleTime = 0;
                        ConfigState.completedQueue.clear();
                    }
                    // Reset only after parsing. The type-10 decision for this reply therefore
                    // still used the playedEvents left by the previous reply.
                    playedEvents = 0;
                    GameRenderer.pendingActions.add(EventType.EVENT_BATTLE_STARTED);
                    break;
                case 4:
                case 5:
                case 11:
                    // Replies 4, 5 and 11 have no slot settings; the game state follows status and
                    // server time directly.
                    response = parseStatusCode(response);
                    response = parseServerTime(response);
                    parseGameState(response);
                    // Cleared only after a parsed type-4 reply, so isIdle stays false for the
                    // whole round trip; a failed post leaves actionParam set.
                    if(N == 4){
                        actionParam = "";
                    }
                    GameRenderer.pendingActions.add(EventType.EVENT_BATTLE_RECEIVED);
                    break;
                case 9:
                    // Reply 9 is read only for its first field into battleFlags; the rest of the
                    // text is ignored.
                    PlayerTurns.battleFlags = Integer.parseInt(response.substring(0,response.indexOf('#')));
                    GameRenderer.pendingActions.add(EventType.EVENT_BATTLE_CHAT_CHANGED);
                    break;
                case 12:
                    GameRenderer.pendingActions.add(EventType.EVENT_WATCH_ENDED);
                    break;
                case 10:
                    // Same pattern as reply code 5: the high playedEvents holds back the type-10
                    // event while parsing, then playedEvents records how many events were received.
                    playedEvents = 100000;
                    response = parseStatusCode(response);
                    response = parseGameSettings(response);
                    response = parseServerTime(response);
                    parseGameState(response);
                    playedEvents = BattleManager.waveEvents.size();
                    GameRenderer.pendingActions.add(EventType.EVENT_WATCH_STARTED);
                    break;
                case 13:
                    // Reply 13 stamps no fetch time. It queues the same event as reply 18, whose
                    // list is recentGames.
                    parseLeaderboard(response,liveGames);
                    GameRenderer.pendingActions.add(EventType.EVENT_CURRENT_GAMES_RECEIVED);
                    break;
                case 15:
                    parseLeagueInfo(response);
                    // Stamp for the 30-minute window requestIfStale applies to type 15.
                    leagueInfoTime = getElapsedTime();
                    GameRenderer.pendingActions.add(EventType.EVENT_LEAGUE_INFO_RECEIVED);
                    break;
                case 17:
                    parseLeaderboardEntries(response,true,leagueEntriesA,leagueEntriesB);
                    // Stamp for the one-minute window on type 17.
                    trophyLeaderboardTime = getElapsedTime();
                    GameRenderer.pendingActions.add(EventType.EVENT_LEAGUE_TROPHY_LEADERBOARD_RECEIVED);
                    break;
                case 18:
                    parseLeaderboard(response,recentGames);
                    // Stamp for the two-minute window on type 18.
                    gamesListTime = getElapsedTime();
                    GameRenderer.pendingActions.add(EventType.EVENT_CURRENT_GAMES_RECEIVED);
                    break;
                case 19:
                    // playedEvents is 0 before parsing, so a type-10 event is appended whenever at
                    // least one event is parsed and responseCode is not 3.
                    playedEvents = 0;
                    response = parseStatusCode(response);
                    response = parseGameSettings(response);
                    response = parseServerTime(response);
                    parseGameState(response);
                    GameRenderer.pendingActions.add(EventType.EVENT_START_REPLAY);
                    break;
                case 20:
                    GameRenderer.pendingActions.add(EventType.EVENT_INTRO_REWARD_EARNED);
                    break;
                case 21:
                    // Reply 21 is combo followed by the tag pair read by parseNameField.
                    response = parseIntPrefix(response,BattleManager.playerState);
                    parseNameField(response,BattleManager.playerState);
                    GameRenderer.pendingActions.add(EventType.EVENT_NAME_CHANGED);
                    break;
                case 22:
                    parseCards(response,cardPool);
                    // Stamp for the one-minute window on type 22.
                    allCardsTime = getElapsedTime();
                    GameRenderer.pendingActions.add(EventType.EVENT_ALL_CARDS_RECEIVED);
                    break;
                case 24:
                    // Reply 24 has no status field, so responseCode is zeroed here; only the game
                    // config is read.
                    responseCode = 0;
                    parseGameConfig(response);
                    GameRenderer.pendingActions.add(EventType.EVENT_NETWORK_OK);
                    break;
                case 25:
                    // Reply 25 has no status. It replaces cardListAlt and, on a nonzero version,
                    // the deck texts, but queues no save.
                    response = parseCards(response,cardListAlt);
                    parseDeckStatus(response);
                    GameRenderer.pendingActions.add(EventType.EVENT_INITIAL_CARDS_RECEIVED);
                    break;
                case 26:
                    // Replies 26 and 30 carry only combo and coinBalance.
                    parseTwoIntPrefix(response,BattleManager.playerState);
                    GameRenderer.pendingActions.add(EventType.EVENT_REWARD_BY_CODE_RECEIVED);
                    break;
                case 29:
                    parsePlayOffInfo(response);
                    // Stamp for the five-minute window on type 29.
                    playOffInfoTime = getElapsedTime();
                    GameRenderer.pendingActions.add(EventType.EVENT_PLAY_OFF_INFO_RECEIVED);
                    break;
                case 30:
                    parseTwoIntPrefix(response,BattleManager.playerState);
                    GameRenderer.pendingActions.add(EventType.EVENT_PLAY_OFF_REGISTER);
                    break;
                case 31:
                    parsePlayOffSchedule(response);
                    // Stamp for the five-minute window on type 31.
                    playOffScheduleTime = getElapsedTime();
                    GameRenderer.pendingActions.add(EventType.EVENT_PLAY_OFF_SCHEDULE_RECEIVED);
                    break;
                case 33:
                    // Cancelling succeeds only when the first field is exactly "ok"; any other
                    // first field queues the can-not-cancel event.
                    if(isOkResponse(response)){
                        GameRenderer.pendingActions.add(EventType.EVENT_CANCEL_FIND_OPPONENT);
                    }
                    else {
                        GameRenderer.pendingActions.add(EventType.EVENT_CAN_NOT_CANCEL_FIND_OPPONENT);
                    }
                    break;
                case 34:
                    // parseBounds is false, so points entries carry no stats.top, unlike the
                    // trophy entries of reply 17.
                    parseLeaderboardEntries(response,false,pointsEntries,pointsEntriesAlt);
                    pointsLeaderboardTime = getElapsedTime();
                    GameRenderer.pendingActions.add(EventType.EVENT_POINTS_LEADERBOARD_RECEIVED);
                    break;
                default:break;
            }
            // Reached only for replies that passed the error check and parsed without throwing.
            requestRetries = 0;
        }
        catch(EOFException e){
            sendRequest(N);
        }
        catch (Exception e) {
            GameRenderer.pendingActions.add(EventType.EVENT_CONNECTION_ERROR);
        }
    }

    /**
     * Asynchronous entry point. For cached types, it compares the age of the last fetch, measured
     * by getElapsedTime, with a fixed window; while the data is fresh it queues the event a real
     * reply would queue, with no network call. In every other case it starts a new thread running
     * sendRequest, so the caller never blocks. The parameter hides the static requestType, which
     * sendRequest sets later.
     */
    public static void requestIfStale(int requestType){
        // Both fields are set even when the cached answer is used.
        waitingForResponse = true;
        throttleStart = getElapsedTime();

        switch (requestType){
            case 15:
                // Windows in milliseconds: 30 minutes for type 15; one minute for 17, 22 and 34;
                // two minutes for 18; five minutes for 29 and 31. With gamesListTime 1,000,000 and
                // a current time of 1,090,000, the age is 90,000, below 120,000, so type 18 is
                // answered from recentGames.
                if(getElapsedTime() - leagueInfoTime < 1800000){
                    GameRenderer.pendingActions.add(EventType.EVENT_LEAGUE_INFO_RECEIVED);
                    return;
                }
                break;
            case 17:
                if(getElapsedTime() - trophyLeaderboardTime < 60000){
                    GameRenderer.pendingActions.add(EventType.EVENT_LEAGUE_TROPHY_LEADERBOARD_RECEIVED);
                    return;
                }
                break;
            case 18:
                if(getElapsedTime() - gamesListTime < 120000){
                    GameRenderer.pendingActions.add(EventType.EVENT_CURRENT_GAMES_RECEIVED);
                    return;
                }
                break;
            case 22:
                if(getElapsedTime() - allCardsTime < 60000){
                    GameRenderer.pendingActions.add(EventType.EVENT_ALL_CARDS_RECEIVED);
                    return;
                }
                break;
            case 29:
                if(getElapsedTime() - playOffInfoTime < 300000){
                    GameRenderer.pendingActions.add(EventType.EVENT_PLAY_OFF_INFO_RECEIVED);
                    return;
                }
                break;
            case 31:
                if(getElapsedTime() - playOffScheduleTime < 300000){
                    GameRenderer.pendingActions.add(EventType.EVENT_PLAY_OFF_SCHEDULE_RECEIVED);
                    return;
                }
                break;
            case 34:
                if(getElapsedTime() - pointsLeaderboardTime < 60000){
                    GameRenderer.pendingActions.add(EventType.EVENT_POINTS_LEADERBOARD_RECEIVED);
                    return;
                }
                break;
            default:break;
        }

        // One new thread per uncached call; nothing here waits for an earlier request to finish.
        new Thread(() -> sendRequest(requestType)).start();
    }

    /**
     * Zero or negative source and target are left out, so the later values shift down. For
     * example, (4, 0, 9) gives "4#9", not "4#0#9".
     */
    public static void setActionParam(int action, int source, int target) {
        // With both values positive, (4, 2, 9) gives "4#2#9".
        actionParam = String.valueOf(action);
        if (source > 0) {
            actionParam = actionParam + "#" + source;
        }
        if (target > 0) {
            actionParam = actionParam + "#" + target;
        }
    }

    /**
     * True only when no action is waiting to be sent or answered and GameRenderer.state is 5.
     */
    public static boolean isIdle() {
        return actionParam.isEmpty() && GameRenderer.state == 5;
    }

    /**
     * Returns true whenever the reply contains a '%' anywhere, and sendRequest then skips all
     * parsing. With a closing '%', the word between the two marks is read and only "banned"
     * changes anything. Without one, the whole reply must equal one of the names below exactly; an
     * unknown name still returns true and leaves dialogState unchanged.
     */
    public static boolean parseErrorCode(String combine, GameProfile outProfile) {
        int startIndex = combine.indexOf('%');
        if(startIndex == -1){
            return false;
        }
        startIndex++;
        int endIndex = combine.indexOf('%', startIndex);
        String temp;
        if (endIndex != -1){
            temp = combine.substring(startIndex, endIndex);
            // A wrapped word other than "banned" still counts as an error but leaves dialogState
            // as it was.
            if (temp.equals("banned")) {
                endIndex++;
                // After "%banned%" come the tag, one skipped field and then a bare integer for
                // playerLevel. That integer must run to the end of the reply with no trailing '#',
                // because parseInt gets everything that is left.
                temp = combine.substring(endIndex);
                temp = parseNameField(temp, outProfile);
                outProfile.playerLevel = Integer.parseInt(temp);
                dialogState = 8;
            }
        }
        else {
            // Two steps map a name to a dialog: name to errorKind, then errorKind to dialogState.
            // "%wait" gives errorKind 7 and then dialogState 14. "%wait#" matches nothing, because
            // the comparison is on the whole string.
            int errorKind = -1;
            switch (combine) {
                case "%consume":
                    errorKind = 13;
                    break;
                case "%not_in_time":
                    errorKind = 11;
                    break;
                case "%not_found":
                    errorKind = 3;
                    break;
                case "%opponent_presence":
                    errorKind = 12;
                    break;
                case "%no_opponent":
                    errorKind = 5;
                    break;
                case "%pvp_unfinished":
                    errorKind = 1;
                    break;
                case "%wait_play_off":
                    errorKind = 2;
                    break;
                case "%wait":
                    errorKind = 7;
                    break;
                case "%wait_cancel":
                    errorKind = 8;
                    break;
                case "%banned":
                    errorKind = 14;
                    break;
                case "%two":
                    errorKind = 6;
                    break;
                case "%invalid":
                    errorKind = 18;
                    break;
                case "%league_finished":
                    errorKind = 15;
                    break;
                case "%maintenance":
                    errorKind = 10;
                    break;
                case "%update":
                    errorKind = 17;
                    break;
                case "%db_connect":
                    errorKind = 19;
                    break;
                case "%invalid_purchase":
                    errorKind = 16;
                    break;
                case "%no_play_off_schedule":
                    errorKind = 9;
                    break;
                case "%pvp_not_found":
                    errorKind = 4;
                    break;
                case "%league_day_finished":
                    errorKind = 0;
                    break;
                default:
                    break;
            }
            // Some kinds share a dialog: 2 and 8 both give 1, and 10 and 19 both give 3. errorKind
            // -1 matches no case.
            switch (errorKind) {
                case 0:
                    dialogState = 11;
                    break;
                case 1:
                    dialogState = 7;
                    break;
                case 2:
                case 8:
                    dialogState = 1;
                    break;
                case 3:
                    dialogState = 4;
                    break;
                case 4:
                    dialogState = 6;
                    break;
                case 5:
                    dialogState = 9;
                    break;
                case 6:
                    dialogState = 15;
                    break;
                case 7:
                    dialogState = 14;
                    break;
                case 9:
                    dialogState = 16;
                    break;
                case 10:
                case 19:
                    dialogState = 3;
                    break;
                case 11:
                    // Kinds 11 and 12 also drop the cached playoff schedule, so the next type-31
                    // request goes to the server.
                    playOffScheduleTime = 0;
                    ConfigState.completedQueue.clear();
                    dialogState = 17;
                    break;
                case 12:
                    playOffScheduleTime = 0;
                    ConfigState.completedQueue.clear();
                    dialogState = 18;
                    break;
                case 13:
                    dialogState = 12;
                    break;
                // Unwrapped "%banned" also ends in dialogState 8, but reads no playerLevel.
                case 14:
                    dialogState = 8;
                    break;
                case 15:
                    dialogState = 10;
                    break;
                case 16:
                    dialogState = 13; // Invalid in-app purchase
                    break;
                case 17:
                    dialogState = 2;
                    break;
                case 18:
                    dialogState = 5;
                    break;
            }
        }
        return true;
    }

    /**
     * Moves elapsedBase onto the server clock by the offset captured in parseServerTime. With
     * serverTimeBase 50,000, localTimeBase 10,000 and elapsedBase 12,500, the result is 52,500.
     * Before any server time arrives both bases are 0, and elapsedBase is returned unchanged. All
     * cache stamps and ages in requestIfStale use this value.
     */
    public static long getElapsedTime(){
        return (elapsedBase - localTimeBase + serverTimeBase);
    }

    /**
     * Linear search by typeId in cardList or cardPool. The first match wins, and null means no
     * card has that id. Each element must be a BillingState, as parseCards stores.
     */
    public static BillingState findCard(int id, boolean useCardList){
        ArrayList source;
        if (useCardList) {
            source = cardList;
        } else {
            source = cardPool;
        }
        int size = source.size();
        for(int i=0;i<size;i++){
            BillingState temp;
            temp = (BillingState) source.get(i);
            if(temp.typeId == id){
                return temp;
            }
        }
        return null;
    }

    /**
     * Kinds 1 and 2 are the top-count list and the remainder of reply 17, and kinds 3 and 4 the
     * same pair for reply 34. Any other kind gives null.
     */
    public static ArrayList getLeaderboardList(int kind) {
        switch (kind) {
            case 1:
                return leagueEntriesA;
            case 2:
                return leagueEntriesB;
            case 3:
                return pointsEntries;
            case 4:
                return pointsEntriesAlt;
            default:
                return null;
        }
    }

    /**
     * Returns the position of the entry whose playerId equals the one sent as id, or -1.
     */
    public static int indexOfPlayer(ArrayList entries) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            // Each element is cast to DisplayInfo, which parseLeaderboardEntries stores, so the
            // lists from getLeaderboardList fit. The RankEntry lists from parseLeaderboard do not.
            if (((DisplayInfo) entries.get(i)).playerId == BattleManager.playerState.playerId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills a Layout from nine '#'-ended fields, or from 19 when shortForm is false, and returns the text
     * after them. Every field, even a discarded one, must be an integer.
     */
    public static String parseCardFields(String combine, Layout outLayout, boolean shortForm) {
        // Each step searches for the next '#' from one past the previous one; a missing '#' makes
        // substring throw, and a non-integer field makes parseInt throw.
        int startIndex = 0;
        int endIndex = 0;
        endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        outLayout.gravity = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outLayout.paddingLeft = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outLayout.paddingTop = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outLayout.paddingRight = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outLayout.paddingBottom = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outLayout.marginLeft = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outLayout.marginTop = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outLayout.visibility = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        int widthBits = Integer.parseInt(temp);
        outLayout.minWidth = widthBits;
        // bit 0x100000 carries the clickable flag
        outLayout.clickable = (widthBits & 0x100000) > 0;
        // The flag bit is removed from minWidth only when it is set: 0x100005 gives clickable true
        // and minWidth 5, while 5 gives clickable false and minWidth 5.
        if (outLayout.clickable) {
            outLayout.minWidth = widthBits & ~0x100000;
        }
        // The short form stops after widthBits, as the event layouts in parseGameState use it;
        // minHeight and maxWidth are then not set.
        if (shortForm) {
            return combine.substring(endIndex + 1);
        }
        // eight fields that are validated but not kept
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        // minHeight and maxWidth are fields 18 and 19, after the eight unused ones.
        outLayout.minHeight = Integer.parseInt(combine.substring(startIndex,endIndex));
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        outLayout.maxWidth = Integer.parseInt(combine.substring(startIndex,endIndex));
        return combine.substring(endIndex + 1);
    }

    /**
     * Clears outList, then reads cards until an id of 0. Each card is id, count and a 19-field
     * layout, and count goes into both count and maxCount. The text is cut after each card, so the
     * next search starts at index 0. "12#3#<19 fields>0#rest" yields one card and returns "rest";
     * "0#rest" leaves the list empty. If parsing throws midway, the list keeps the cards read so
     * far.
     */
    public static String parseCards(String combine, ArrayList outList) {
        int startIndex = 0;
        int endIndex = 0;
        int cardId = 0;
        BillingState newCard = null;
        outList.clear();
        while (true) {
            endIndex = combine.indexOf('#', startIndex);
            String temp = combine.substring(startIndex, endIndex);
            cardId = Integer.parseInt(temp);
            if (cardId == 0) {
                break;
            }
            newCard = new BillingState();
            Layout layout = new Layout();
            newCard.stats = layout ;
            newCard.typeId = cardId;
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            int count = Integer.parseInt(temp);
            newCard.count = count;
            newCard.maxCount = count;
            startIndex = endIndex + 1;
            combine = parseCardFields(combine.substring(startIndex), layout, false);
            startIndex = 0;
            outList.add(newCard);
        }
        return combine.substring(endIndex + 1);
    }
    /**
     * Reads a battle snapshot in four parts: a four-field header, a slot list ended by id 0, an
     * event list ended by type 0, and seven trailing fields. It clears and refills
     * PlayerTurns.slots and BattleManager.waveEvents, and may append a synthetic type-10 event
     * before reading the tail.
     */
    public static void parseGameState(String combine) {
        int startIndex = 0;
        int endIndex = 0;
        BattleEvent newEvent = null;

        endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        PlayerTurns.battleFlags = Integer.parseInt(temp);
        // A slot is selected when its bit is clear: flags 0x10 deselect only the left slot, 0x30
        // deselect both, and 0 deselect neither.
        PlayerTurns.leftSlot.selected = (PlayerTurns.battleFlags & 0x10) == 0;
        PlayerTurns.rightSlot.selected = (PlayerTurns.battleFlags & 0x20) == 0;
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        PlayerTurns.currentId = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
         PlayerTurns.leftSlot.count = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
         PlayerTurns.rightSlot.count = Integer.parseInt(temp);
        startIndex = endIndex + 1;

       // The header is cut off so the slot loop can search from index 0.
       combine = combine.substring(startIndex);

       startIndex = 0;

        ArrayList slots = PlayerTurns.slots;
        slots.clear();
        int id = 0;
        BillingStatus newSlot = null;

        while (true) {

            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            id = Integer.parseInt(temp);
            if (id == 0) {
                break;
            }

            // Each slot is id, owner, cell and a 19-field layout; the text is cut after every
            // slot.
            newSlot = new BillingStatus();
            Layout layout = new Layout();
            newSlot.stats = layout;
            newSlot.typeId = id;
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newSlot.owner = Integer.parseInt(temp);
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newSlot.cell = Integer.parseInt(temp);
            startIndex = endIndex + 1;
            combine = parseCardFields(combine.substring(startIndex), layout, false);
            startIndex = 0;

            slots.add(newSlot);
        }

        // Skips past the '#' after the slot list's terminating 0.
        combine = combine.substring(endIndex + 1);

        startIndex = 0;
        endIndex = 0;

        BattleManager.waveEvents.clear();
        int eventType = 0;

        while (true) {

            // combine is cut after each event, so every event starts at index 0, and endIndex
            // marks the end of its type field.
            startIndex = 0;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            eventType = Integer.parseInt(temp);

            if (eventType == 0) {
                break;
            }

            newEvent = new BattleEvent();
            newEvent.type = eventType;

            // Every field below is a '#'-ended integer; the cases differ only in which fields
            // follow the type.
            switch (eventType) {
                case 1:
                case 13:
                case 19:
                case 3:
                case 26:
                case 27:
                case 4:
                // Types 1, 3, 4, 13, 17, 19, 26 and 27: primary, secondary, then a count and that
                // many values. "1#5#6#2#10#11#" gives primary 5, secondary 6 and values 10 and 11.
                case 17: {

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.primary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.secondary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    int valueCount = Integer.parseInt(temp);

                    combine = combine.substring(endIndex + 1);

                    for (int i = 0; i < valueCount; i++) {
                        startIndex = 0;
                        endIndex = combine.indexOf('#');
                        temp = combine.substring(startIndex, endIndex);
                        newEvent.values.add(Integer.parseInt(temp));
                        combine = combine.substring(endIndex + 1);
                    }
                    break;
                }

                case 23:
                case 18:
                // Types 15, 18 and 23: four ints, then a nine-field short layout, with no value
                // list.
                case 15: {

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.primary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.secondary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.tertiary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.quaternary = Integer.parseInt(temp);

                    Layout eventLayout = new Layout();
                    newEvent.layout = eventLayout;

                    combine = parseCardFields(combine.substring(endIndex + 1), eventLayout, true);
                    break;
                }

                case 25:
                case 22:
                case 24:
                case 14:
                case 20:
                case 28:
                case 16:
                // One int, then a counted value list. Type 12 stores that int in secondary, the
                // other types in primary.
                case 12: {

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);

                    if (newEvent.type == 12) {
                        temp = combine.substring(startIndex, endIndex);
                        newEvent.secondary = Integer.parseInt(temp);
                    } else {
                        temp = combine.substring(startIndex, endIndex);
                        newEvent.primary = Integer.parseInt(temp);
                    }

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    int valueCount = Integer.parseInt(temp);

                    combine = combine.substring(endIndex + 1);

                    for (int i = 0; i < valueCount; i++) {
                        startIndex = 0;
                        endIndex = combine.indexOf('#');
                        temp = combine.substring(startIndex, endIndex);
                        newEvent.values.add(Integer.parseInt(temp));
                        combine = combine.substring(endIndex + 1);
                    }
                    break;
                }

                // Type 6: only a counted value list; a count of 0 consumes just the count field.
                case 6: {

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    int valueCount = Integer.parseInt(temp);

                    combine = combine.substring(endIndex + 1);

                    for (int i = 0; i < valueCount; i++) {
                        startIndex = 0;
                        endIndex = combine.indexOf('#');
                        temp = combine.substring(startIndex, endIndex);
                        newEvent.values.add(Integer.parseInt(temp));
                        combine = combine.substring(endIndex + 1);
                    }
                    break;
                }

                // Type 21: primary, then exactly two values, with no count field.
                case 21: {

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.primary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.values.add(Integer.parseInt(temp));

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.values.add(Integer.parseInt(temp));

                    combine = combine.substring(endIndex + 1);
                    break;
                }

                // Type 8 has no fields beyond its type.
                case 8: {

                    combine = combine.substring(endIndex + 1);
                    break;
                }

                // Type 9: primary and a single value.
                case 9: {

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.primary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.values.add(Integer.parseInt(temp));
                    combine = combine.substring(endIndex + 1);
                    break;
                }

                case 5:
                // Types 2 and 5: three ints, then a counted value list.
                case 2: {

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.primary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.secondary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.tertiary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    int valueCount = Integer.parseInt(temp);

                    combine = combine.substring(endIndex + 1);

                    for (int i = 0; i < valueCount; i++) {
                        startIndex = 0;
                        endIndex = combine.indexOf('#');
                        temp = combine.substring(startIndex, endIndex);
                        newEvent.values.add(Integer.parseInt(temp));
                        combine = combine.substring(endIndex + 1);
                    }
                    break;
                }

                // Type 11: three ints and no values.
                case 11: {

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.primary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.secondary = Integer.parseInt(temp);

                    startIndex = endIndex + 1;
                    endIndex = combine.indexOf('#', startIndex);
                    temp = combine.substring(startIndex, endIndex);
                    newEvent.tertiary = Integer.parseInt(temp);

                    combine = combine.substring(endIndex + 1);

                    break;
                }
            }

            BattleManager.waveEvents.add(newEvent);
        }

        // Type-10 events are only ever made here, never read from the reply. With responseCode 3,
        // playedEvents becomes the number of parsed events and a type-10 event is always appended.
        // Otherwise one is appended only when more events arrived than playedEvents already held. For
        // example, playedEvents 4 with 6 parsed events appends one; 4 with 4 does not.
        if (responseCode == 3){
            playedEvents = BattleManager.waveEvents.size();

            newEvent = new BattleEvent();
            newEvent.type = 10;
            BattleManager.waveEvents.add(newEvent);
        }
        else {
            if (BattleManager.waveEvents.size() > playedEvents) {
                newEvent = new BattleEvent();
                newEvent.type = 10;
                BattleManager.waveEvents.add(newEvent);
            }
        }

        // After the event loop breaks, combine still starts with the terminating 0. Stepping past
        // endIndex skips it, so the tail starts with leftTurnLength.
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        // The three time fields are longs; the remaining tail fields are ints, except the two
        // detail strings.
        leftTurnLength = Long.parseLong(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        rightTurnLength = Long.parseLong(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        turnStartTime = Long.parseLong(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        PlayerTurns.rightId = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        // The detail fields are kept as text and cannot contain '#'.
        PlayerTurns.leftSlot.detail = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        PlayerTurns.rightSlot.detail = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
         // counter is the last field read; anything after it is ignored.
         PlayerTurns.counter = Integer.parseInt(temp);
    }

    /**
     * Replaces outList with as many entries as the leading count, each eight fields. A count of 0
     * or less yields an empty list.
     */
    public static void parseLeaderboard(String combine, ArrayList outList) {
        // Each entry is playerId, topName, topTag, topCount, bottomName, bottomTag, bottomCount
        // and lastSeen, the last as a long.
        int startIndex = 0;
        int endIndex = 0;

        outList.clear();

        endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        int entryCount = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        combine = combine.substring(startIndex);

        RankEntry newEntry;
        while (entryCount > 0) {
            newEntry = new RankEntry();

            startIndex = 0;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.playerId = Integer.parseInt(temp);

            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.topName = temp;

            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.topTag = temp;

            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.topCount = Integer.parseInt(temp);

            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.bottomName = temp;

            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.bottomTag = temp;

            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.bottomCount = Integer.parseInt(temp);

            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.lastSeen = Long.parseLong(temp);

            outList.add(newEntry);

            entryCount--;
            // Cutting the text after each entry lets the next entry search from index 0.
            combine = combine.substring(endIndex + 1);
        }
    }

    /**
     * Reads a card version; when it is nonzero, stores it in cardVersion and replaces
     * cardDescriptions and abilityTexts, each an id/text list ended by an id of 0. Returns true
     * only in that case, which sendRequest uses to queue a profile save. "5#1#Fire#0#7#Burn#0#"
     * gives version 5, one description and one ability text.
     */
    public static boolean parseDeckStatus(String combine) {
        int startIndex = 0;
        int endIndex = 0;

        endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        int integer = Integer.parseInt(temp);
        // A zero version leaves cardVersion, cardDescriptions and abilityTexts untouched, and no profile
        // save is requested.
        if (integer == 0) {
            return false;
        }
        combine = combine.substring(endIndex + 1);

        cardVersion = integer;
        startIndex = 0;
        endIndex = 0;

        StringEntry newEntry = null;
        ArrayList outList = cardDescriptions;
        outList.clear();
        do {
            startIndex = 0;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            integer = Integer.parseInt(temp);

            if (integer == 0) {
                break;
            }

            newEntry = new StringEntry();
            newEntry.id = integer;

            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.text = temp;
            outList.add(newEntry);
            combine = combine.substring(endIndex + 1);
        } while (true);

        // Skips the description list's terminating 0, which is still at the front of combine after
        // the break.
        combine = combine.substring(endIndex + 1);
        startIndex = 0;
        endIndex = 0;

        outList = abilityTexts;
        outList.clear();

        while (true) {

            startIndex = 0;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            integer = Integer.parseInt(temp);

            if (integer == 0) {
                // Text after the ability list's terminator is ignored.
                return true;
            }

            newEntry = new StringEntry();
            newEntry.id = integer;
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            newEntry.text = temp;

            outList.add(newEntry);

            combine = combine.substring(endIndex + 1);
        }
    }

    /**
     * n sets how many fields are read: 0 reads playerId only, 1 adds playerName, and 2 or more also
     * adds score. Returns what follows.
     */
    public static String parseFieldsPrefix(String combine, GameProfile outProfile, int n){
        int startIndex = 0;
        int endPoint = 0;
        endPoint = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endPoint);
        outProfile.playerId = Integer.parseInt(temp);
        if (n > 0) {
            startIndex = endPoint + 1;
            endPoint = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endPoint);
            outProfile.playerName = temp;
            if (n > 1) {
                startIndex = endPoint + 1;
                endPoint = combine.indexOf('#', startIndex);
                temp = combine.substring(startIndex, endPoint);
                outProfile.score = Integer.parseInt(temp);
                return combine.substring(endPoint + 1);
            }
            else {
                return combine.substring(endPoint + 1);
            }
        }
        return combine.substring(endPoint + 1);
    }

    /**
     * Reads one entry from startIndex and returns the index just past its last '#', so callers
     * walk a single string without cutting it. An entry has 15 fields, 16 with parseX, and 17 or
     * 18 with parseY: rank, playerId, title, description, level, stats.left, optional stats.top,
     * nine badge counts, then optional stats.right and stats.bottom.
     */
    public static int parseMatchEntry(String combine, int startIndex, DisplayInfo outInfo, boolean parseX, boolean parseY) {
        int endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        outInfo.rank = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outInfo.playerId = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outInfo.title = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outInfo.description = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outInfo.level = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);

        Bounds countBox = outInfo.stats;
        countBox.left = Integer.parseInt(temp);
        if (parseX) {
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            countBox.top = Integer.parseInt(temp);
        }

        // The nine badge counts sit between stats.top and the optional stats.right and stats.bottom.
        startIndex = parseMatchStats(combine,endIndex + 1,outInfo.badgeCounts);
        if (parseY) {
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            countBox.right = Integer.parseInt(temp);
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            countBox.bottom = Integer.parseInt(temp);
            startIndex = endIndex + 1;
        }
        return startIndex;
    }

    /**
     * The leading count fills listA. A flag of 1 makes every entry carry stats.right and
     * stats.bottom. All remaining entries go to listB.
     */
    public static void parseLeaderboardEntries(String combine, boolean parseBounds, ArrayList listA, ArrayList listB) {
        // Entries are walked by index, without cutting the string.
        int startIndex = 0;
        int endIndex = 0;
        DisplayInfo newEntry;

        listA.clear();
        listB.clear();

        endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        int topCount = Integer.parseInt(temp);
        // A top count of 0 returns before the flag field is read, leaving both lists empty.
        if (topCount == 0) {
            return;
        }

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        int extraFlag = Integer.parseInt(temp);
        boolean parseY = (extraFlag == 1);
        startIndex = endIndex + 1;
        ArrayList outList = listA;
        // Reply 17 passes parseBounds true, so each entry carries stats.top; reply 34 passes
        // false. With topCount 2 and flag 1, each reply-17 entry has 18 fields, and the first 36
        // fields after the flag go to listA.
        for (int i = 0; i < topCount;i++){
            newEntry = new DisplayInfo();
            startIndex = parseMatchEntry(combine, startIndex, newEntry, parseBounds, parseY);
            outList.add(newEntry);
        }
        // The remainder loop stops only at the end of the string, so the reply must end right
        // after the last entry's final '#'; any further text is read as another entry.
        if (startIndex < combine.length()) {
            do {
                newEntry = new DisplayInfo();
                startIndex = parseMatchEntry(combine, startIndex, newEntry, parseBounds, parseY);
                listB.add(newEntry);
            }
            while (startIndex < combine.length());
        }
    }

    /**
     * Reads league name, token, email and four longs, then history entries until a label of "e".
     * Each entry is a label, typeId, count and a 19-field layout.
     */
    public static void parseLeagueInfo(String combine) {
        int startIndex = 0;
        int endIndex = 0;
        TaskInfo newEntry;

        endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        SessionState.leagueName = temp;
        // "e" in the first field means nothing follows. leagueName is still set to "e", and history
        // keeps whatever it held before, because it is only cleared inside this branch.
        if (!temp.equals("e")) {

            // After the name come leagueRules, userEmail and four longs: leagueStart, leagueEnd,
            // lastMillis and totalMillis.
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            SessionState.leagueRules = temp;
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            SessionState.userEmail = temp;
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            SessionState.leagueStart = Long.parseLong(temp);
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            SessionState.leagueEnd = Long.parseLong(temp);
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            SessionState.lastMillis = Long.parseLong(temp);
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#', startIndex);
            temp = combine.substring(startIndex, endIndex);
            SessionState.totalMillis = Long.parseLong(temp);

            combine = combine.substring(endIndex + 1);
            startIndex = 0;
            endIndex = 0;

            ArrayList outList = SessionState.history;
            outList.clear();

            // The text is cut after each entry, so every label search starts at index 0. Nothing
            // is read after the "e" terminator.
            do{
                endIndex = combine.indexOf('#', startIndex);
                temp = combine.substring(startIndex,endIndex);
                if (temp.equals("e")) {
                    break;
                }

                newEntry = new TaskInfo();
                newEntry.label = temp;

                startIndex = endIndex + 1;
                endIndex = combine.indexOf('#', startIndex);
                temp = combine.substring(startIndex,endIndex);
                newEntry.typeId = Integer.parseInt(temp);
                startIndex = endIndex + 1;
                endIndex = combine.indexOf('#', startIndex);
                temp = combine.substring(startIndex,endIndex);
                newEntry.count = Integer.parseInt(temp);

                Layout layout = new Layout();
                newEntry.style = layout;

                combine = parseCardFields(combine.substring(endIndex + 1), layout, false);
                startIndex = 0;
                outList.add(newEntry);

            }while(true);
        }
    }

    /**
     * Reads only leagueName and leaguePlace. Text after the place is ignored, and history and the
     * other SessionState fields keep their values.
     */
    public static void parseLeagueHeader(String combine) {
        int startIndex = 0;
        int endIndex = 0;
        endIndex = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endIndex);
        SessionState.leagueName = temp;
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        SessionState.leaguePlace = Integer.parseInt(temp);
    }

    /**
     * Stores the first field as tag, passes over the second and returns the rest. Status-0/1
     * replies use it after playerId, reply 21 after combo, and the banned error after its marker.
     */
    public static String parseNameField(String combine, GameProfile outProfile){
        int startIndex = 0;
        int endPoint = 0;
        endPoint = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endPoint);
        outProfile.tag = temp;
        // the second field is skipped
        startIndex = endPoint + 1;
        endPoint = combine.indexOf('#',startIndex);
        // The second field is never stored, but it must still end with '#', or this substring
        // throws.
        combine.substring(startIndex,endPoint);
        return combine.substring(endPoint + 1);
    }

    /**
     * Compares only the first field with "ok", case-sensitively; a reply with no '#' throws
     * instead of returning false.
     */
    public static boolean isOkResponse(String combine) {
        int startIndex =0;
        int endIndex = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endIndex);
        if(temp.equals("ok")){
            return true;
        }
        return false;
    }

    /**
     * Reads the nine counts in fixed order from startIndex and returns the index just past the
     * ninth '#', for the caller to continue from.
     */
    public static int parseMatchStats(String combine, int startIndex, BadgeCounts outCounts) {
        int endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        outCounts.attempts = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outCounts.successes = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outCounts.bestStreak = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outCounts.firstPlaces = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outCounts.secondPlaces = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outCounts.thirdPlaces = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outCounts.bonusAttempts = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outCounts.bonusSuccesses = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        outCounts.bonusFirstPlaces = Integer.parseInt(temp);

        return endIndex + 1;
    }

    /**
     * Six fields: name, value and kind for the left slot, then the same three for
     * the right.
     */
    public static String parseGameSettings(String combine) {

        // Name and value are kept as text; the third field of each triple is parsed as an int into
        // the slot's playerId.
        int startIndex = 0;
        int endIndex = 0;

        endIndex = combine.indexOf('#', startIndex);
        String temp = combine.substring(startIndex, endIndex);
        PlayerTurns.leftSlot.name = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        PlayerTurns.leftSlot.value = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        PlayerTurns.leftSlot.playerId = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        PlayerTurns.rightSlot.name = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        PlayerTurns.rightSlot.value = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex, endIndex);
        PlayerTurns.rightSlot.playerId = Integer.parseInt(temp);

        return combine.substring(endIndex + 1);
    }

    /**
     * Replaces completedQueue with one entry built from fourteen fields, two of which are skipped.
     * Anything after title is ignored.
     */
    public static void parsePlayOffSchedule(String combine) {
        // Field order as read: id, flags, result, hostId, topText, a skipped field, guestId,
        // bottomText, a skipped field, topValue, bottomValue, startTime as a long, and title.
        int startIndex = 0;
        int endIndex = 0;
        RowData newEntry = new RowData();

        endIndex = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endIndex);
        newEntry.id = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.flags = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.result = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.hostId = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.topText = temp;

        startIndex = endIndex + 1;
        // Skips one field between topText and guestId without reading it.
        startIndex = combine.indexOf('#',startIndex) + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.guestId = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.bottomText = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        // indexOf starting at endIndex finds that same '#' again, so startIndex lands on topValue,
        // exactly one field past bottomText.
        startIndex = combine.indexOf('#',endIndex) + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.topValue = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.bottomValue = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.startTime = Long.parseLong(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        newEntry.title = temp;

        // Each schedule reply replaces completedQueue with this single entry.
        ArrayList outList = ConfigState.completedQueue;
        outList.clear();
        outList.add(newEntry);
    }

    /**
     * Reads the rules text, two longs and four ints, then pending entries until a label of "e". Each entry
     * has the same shape as a league history entry.
     */
    public static void parsePlayOffInfo(String combine) {
        // Unlike parseLeagueInfo, there is no early "e" check on the first field: the header is
        // always read in full and pendingQueue is always cleared. Header order: rulesText, then
        // playOffStart and registrationEnd as longs, then entryFee, requiredLevel, matchDuration
        // and errorCode.
        int startIndex = 0;
        int endIndex = 0;
        TaskInfo newEntry;

        endIndex = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endIndex);
        ConfigState.rulesText = temp;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        ConfigState.playOffStart = Long.parseLong(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        ConfigState.registrationEnd = Long.parseLong(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        ConfigState.entryFee = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        ConfigState.requiredLevel = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        ConfigState.matchDuration = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        ConfigState.errorCode = Integer.parseInt(temp);

        combine = combine.substring(endIndex + 1);
        startIndex = 0;
        endIndex = 0;

        ArrayList outList = ConfigState.pendingQueue;
        outList.clear();
        while(true){
            endIndex = combine.indexOf('#',startIndex);
            temp = combine.substring(startIndex,endIndex);
            if (temp.equals("e")) {
                break;
            }

            newEntry = new TaskInfo();
            newEntry.label = temp;
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#',startIndex);
            temp = combine.substring(startIndex,endIndex);
            newEntry.typeId = Integer.parseInt(temp);
            startIndex = endIndex + 1;
            endIndex = combine.indexOf('#',startIndex);
            temp = combine.substring(startIndex,endIndex);
            newEntry.count = Integer.parseInt(temp);

            Layout layout = new Layout();
            newEntry.style = layout;

            // Each entry's 19 layout fields are consumed here and the text is cut, so the next
            // label search starts at index 0.
            combine = parseCardFields(combine.substring(endIndex + 1),layout,false);
            startIndex = 0;
            outList.add(newEntry);
        }
    }

    /**
     * Reads 32 fields in fixed order and returns what follows them. The order is level, coins,
     * streak, five skipped fields, three longs (startTime, elapsedTime, totalTime), eight ints
     * ending with score, four stats bounds and nine extra counts.
     */
    public static String parseUserProfile(String combine, GameProfile outProfile) {
        int startIndex = 0;
        int endIndex = 0;
        endIndex = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endIndex);
        outProfile.playerLevel = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.coinBalance = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.streak = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        // five fields are skipped
        startIndex = combine.indexOf('#',startIndex) + 1;
        startIndex = combine.indexOf('#',startIndex) + 1;
        startIndex = combine.indexOf('#',startIndex) + 1;
        startIndex = combine.indexOf('#',startIndex) + 1;
        startIndex = combine.indexOf('#',startIndex) + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.startTime = Long.parseLong(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.elapsedTime = Long.parseLong(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.totalTime = Long.parseLong(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.misses = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.phase = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.wins = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.losses = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.hits = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.stage = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.speed = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        outProfile.score = Integer.parseInt(temp);
        startIndex = endIndex + 1;

        // The bounds arrive here as right, bottom, left, top. parseMatchEntry uses a different
        // order: left and top before the badge counts, right and bottom after them.
        Bounds countBox = outProfile.stats;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex,endIndex);
        countBox.right = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        countBox.bottom = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#', startIndex);
        temp = combine.substring(startIndex,endIndex);
        countBox.left = Integer.parseInt(temp);
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        countBox.top = Integer.parseInt(temp);
        startIndex = endIndex + 1;

        startIndex = parseMatchStats(combine,startIndex,outProfile.extras);

        return combine.substring(startIndex);
    }

    /**
     * Stores the first field in responseCode. sendRequest switches on it for the type-2 group, and
     * parseGameState checks it for 3, so it must run before either.
     */
    public static String parseStatusCode(String combine) {
        int startIndex = 0;
        int endIndex = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endIndex);
        responseCode = Integer.parseInt(temp);
        return combine.substring(endIndex + 1);
    }

    /**
     * An id of 0 consumes only that field; otherwise title and subtitle follow. "0#x" returns "x"
     * and leaves title and subtitle unchanged.
     */
    public static String parseOpponentInfo(String combine) {
        int startIndex = 0;
        int endIndex = 0;
        endIndex = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endIndex);
        connectionState.id = Integer.parseInt(temp);
        if(connectionState.id == 0){
            startIndex = endIndex + 1;
            return combine.substring(startIndex);
        }
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        connectionState.title = temp;
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        connectionState.subtitle = temp;

        return combine.substring(endIndex + 1);
    }

    /**
     * Reads 19 fields into Settings in fixed order and returns the rest. Three of them are floats,
     * and two are parsed only to be passed over.
     */
    public static String parseGameConfig(String combine) {
        int startIndex = 0;
        int endIndex = 0;
        endIndex = combine.indexOf('#',startIndex);
        String temp = combine.substring(startIndex,endIndex);
        Settings.featureFlags = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.priceMultiplier = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.extraX = Float.parseFloat(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.extraY = Float.parseFloat(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.refillCap1 = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        // Each refill interval is multiplied by 1000 when stored, so a field of 30 becomes 30000;
        // intervals 2 and 3 follow the same rule.
        Settings.refillInterval1 = Integer.parseInt(temp) * 1000;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.refillCap2 = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.refillInterval2 = Integer.parseInt(temp) * 1000;

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.refillCap3 = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.refillInterval3 = Integer.parseInt(temp) * 1000;

        // two fields that are validated but not kept
        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.tierValue1 = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.tierValue2 = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.tierValue3 = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.tierValue4 = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        // extraZ is the third float field, parsed with Float.parseFloat like extraX and extraY, so
        // decimal text such as "1.5" is accepted here but would fail the int fields.
        Settings.extraZ = Float.parseFloat(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.priceMarkupPercent = Integer.parseInt(temp);

        startIndex = endIndex + 1;
        endIndex = combine.indexOf('#',startIndex);
        temp = combine.substring(startIndex,endIndex);
        Settings.refundPercent = Integer.parseInt(temp);

        return combine.substring(endIndex + 1);
    }
}
