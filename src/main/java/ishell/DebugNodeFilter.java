package ishell;

import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Klasse die Wiederverwendbar ist zum filtern von KnotenID's.
 * Es kann auch ein Main-Node gesetzt werden.
 * KnotenID's werden einfach in einer der folgenden Formen angegeben.
 * -Es können Ranges oder Einzelne Knoten angegeben werden.
 * -Ranges können unterschiedlich angegeben werden(10-15, -15 oder 10-)
 * -Ranges müssen mit einem '-' getrennt werden
 * -Kommagetrennte dann eine Auflistung. Einzelne Knoten einfach als Komma getrennte auflistung oder in Ranges(15,16,12 oder 12-12,15-15)
 * -Es  wird keine Doppelbelegung geprüft
 * -* selektier alle Knoten
 */
public class DebugNodeFilter {
    /**
     * Singleton filter built from the debug_nodes setting, with the main node taken from the
     * main_node setting.
     */
    private static Category log = Logging.get(DebugNodeFilter.class);
    /*Liste für alle Start-bzw Endknoten*/
    private ArrayList rangeStarts = new ArrayList();
    /**
     * rangeStarts and rangeEnds are parallel lists; each index pair forms an inclusive range.
     */
    private ArrayList rangeEnds = new ArrayList();
    /*Check ob alle Nodes selektiert wurden*/
    private boolean allNodes = false;
    /*Höchste KnotenID*/
    public static int maxNodeId = 65535;
    /*Umschreibung des Fehlers*/
    private String error = "";
    /*Main-Node*/
    private int mainNode = Settings.instance().getInt(Settings.SettingsKey.main_node);

    /*Singleton*/
    private static DebugNodeFilter instance = null;

    /**
     * Liest die Daten aus Settings ein.
     */
    private DebugNodeFilter() {
        // If the setting fails validation, no ranges are set and allNodes stays false, so no node
        // matches.
        String nodesSetting = Settings.instance().get(Settings.SettingsKey.debug_nodes);
        if (validate(nodesSetting)) {
            applyRanges(nodesSetting);
        }
    }

    /**
     * Singleton-Getter.
     * @return instance des DebugNodeFilter
     */
    public static DebugNodeFilter getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new DebugNodeFilter();
        }
        return instance;
    }

    /**
     * Bereich hinzufügen.
     * Übernommen wird der Bereich nur, wenn 0 <= min <= max <= maxNodeId.
     * Jedes eingetragene Item wird am Ende der Liste hinzugefügt.
     *
     * @param min untere Grenzwert
     * @param max obere Grenzwert
     */
    private void addRange(int min, int max) {
        // Out-of-bound or reversed ranges are dropped without logging.
        if (min >= 0 && max <= maxNodeId && min <= max) {
            log.debug("Bounds for forwarding nodes added: Node " + min + " till " + max);
            rangeStarts.add(min);
            rangeEnds.add(max);
        }
    }

    /**
     * Node ist ein DebugNode
     *
     * @param nodeId Node-ID
     * @return True falls der Knoten in einem der Bereiche liegt oder alle Knoten selektiert sind
     */
    public final boolean isDebugNode(Integer nodeId) {
        // "*" matches every id, whatever ranges exist.
        if (allNodes) return true;
        for (int i = 0; i < rangeStarts.size(); i++) {
            // Both ends are inclusive, so range 10-15 matches 10 and 15. nodeId is unboxed, so it
            // must not be null.
            if (nodeId >= (Integer) rangeStarts.get(i) && nodeId <= (Integer) rangeEnds.get(i)) {
                return true;
            }
        }
        return false;
    }

    public final int getMainNode() {
        return mainNode;

    }

    public final void setMainNode(int id) {
        mainNode = id;
    }

    /**
     * Checkt Richtheit der Einträge.
     *
     * @param eintrag Eingabe mit Knoten und Bereichen
     * @return ob die Menge an Einträgen valide ist oder nicht.
     */
    public final boolean validate(String eintrag) {

        /*Error-Message*/
        error = "";

        //Nichtbrauchbare Zeichen filtern
        eintrag = eintrag.replaceAll(" ", "");

        //Leere Zeile ist OK
        if (eintrag.length() == 0) {
            // Blank input counts as valid, because spaces were removed above.
            return true;
        }

        //PruefeRichtigkeit mit Regex
        if (!eintrag.matches("((\\d+-\\d*|\\d*-\\d+|\\d+)(,(\\d+-\\d*|\\d*-\\d+|\\d+))*)|\\*")) {
            // The regex allows "*" only as the whole entry, never mixed with ids or ranges.
            error = "An error has occured. A non-valid character or an false order.";
            return false;
        }
        // error is reset at the start, so getError reports only the last call.
        String[] parts = eintrag.split(",");
        int start, end;
        for (int i = 0; i < parts.length; i++) {

            //Ranges checken
            if (parts[i].contains("-")) {
                // Open ranges default to 0 and maxNodeId: "-15" means 0-15 and "10-" means
                // 10-65535.
                start = (0);
                end = (maxNodeId);

                if (parts[i].startsWith("-")) {
                    end = Integer.valueOf(parts[i].substring(1));
                } else if (parts[i].endsWith("-")) {
                    start = Integer.valueOf(parts[i].substring(0, parts[i].length() - 1));
                } else {
                    int index = parts[i].indexOf("-");
                    start = Integer.valueOf(parts[i].substring(0, index));
                    end = Integer.valueOf(parts[i].substring(index + 1, parts[i].length()));
                }

                // "70000-" fails here too, because its end becomes 65535, which is below the
                // start.
                if (end < start) {
                    error = end + " smaller than " + start + ". Change order.";
                    return false;
                }

                if (end > maxNodeId) {
                    error = "ID of node too high: " + end + ". Maximum ID of a Node: " + maxNodeId;
                    return false;
                }
            }

            //einzelne Nodes
            else if (parts[i].matches("\\d+") && Integer.valueOf(parts[i]) > maxNodeId) {
                // Single ids are bounded like range ends.
                error = "ID of node too high: " + Integer.valueOf(parts[i]) + ". Maximum ID of a Node: " + maxNodeId;
                return false;
            }
        }
        return true;
    }

    /**
     * Ranges werden gesetzt.
     *
     * @param entry Eingabe mit Knoten und Bereichen
     */
    public final void applyRanges(String entry) {
        // The old state is cleared first; if the entry does not match the regex, including an
        // empty one, no node matches afterwards.
        allNodes = false;
        rangeStarts.clear();
        rangeEnds.clear();
        int end;
        int start;
        //Nichtbrauchbare Zeichen filtern
        entry = entry.replaceAll(" ", "");
        //PruefeRichtigkeit mit Regex
        if (!entry.matches("((\\d+-\\d*|\\d*-\\d+|\\d+)(,(\\d+-\\d*|\\d*-\\d+|\\d+))*)|\\*")) return;

        // applyRanges does not check the bounds; addRange drops bad ranges instead, so call
        // validate first to get an error message.
        String[] parts = entry.split(",");

        for (int i = 0; i < parts.length; i++) {
            // Only possible when the whole entry is "*", because the regex allows it nowhere else.
            if (parts[i].equals("*")) {
                log.debug("Alle Knoten");
                allNodes = true;
                return;
            }
            //Ranges checken
            if (parts[i].contains("-")) {
                start = (0);
                end = (maxNodeId);

                if (parts[i].startsWith("-")) {
                    end = Integer.valueOf(parts[i].substring(1));
                } else if (parts[i].endsWith("-")) {
                    start = Integer.valueOf(parts[i].substring(0, parts[i].length() - 1));
                } else {
                    int index = parts[i].indexOf("-");
                    start = Integer.valueOf(parts[i].substring(0, index));
                    end = Integer.valueOf(parts[i].substring(index + 1, parts[i].length()));
                }
                addRange(start, end);

            }

            //einzelne Nodes
            else {
                // A single id becomes the range id-id.
                start = Integer.parseInt(parts[i]);
                end = Integer.parseInt(parts[i]);
                addRange(start, end);
            }
        }


    }

    /**
     * Fehlerausgabe
     *
     * @return Den derzeitigen Fehler
     */
    public final String getError() {
        return error;
    }


}
