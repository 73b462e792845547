/*
 * Holds the game's settings, progress and per-level records in static fields, and moves them
 * between those fields and plain text files through FileIO. loadGame first sets defaults and then
 * overwrites them from each file it can read, so it should run before any save method that writes
 * fields back out. Each read or write catches its own I/O and number-format errors, so a missing
 * or damaged file leaves the defaults, or the values read before the failure, in place. Level
 * layouts are read from assets as lines of x, y and type, and saveLevels writes pucks in that same
 * three-column layout.
 */
package com.bravevan.kanche;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import framework.FileIO;

public class GameData {
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean tutorialMode = true;
    public static boolean hintsEnabled = true;
    public static int score;
    public static boolean firstRun;
    public static int energy;
    public static int currentLevel;
    public static int points;
    public static int achievementIndex;
    public static String achievementText;
    public static int exitRequest;
    public static int timedMode;
    public static float bestTime;
    public static int bestTimeUpdated;
    public static int cpuWins;
    public static int playerWins;
    public static Boolean soundPlaying;
    public static int wins;
    public static int losses;
    public static int randomChallengeCount;
    public static int spareCount;
    /**
     * One entry per level, indexed by level minus one, with -1 meaning no score recorded.
     * saveHighScores keeps the lowest score seen for each level.
     */
    public static final int[] highScores;
    /**
     * Per-level values that default to 8 and are filled from an asset file in loadGame.
     */
    public static final int[] shotThresholds;
    /**
     * Set to 0 by resetRound. updateAchievements counts tier 6 progress only while this is 3.
     */
    static int modeState;
    public static Boolean isMuted;
    public static int challengeMode;
    public static int latestStar;


static {
    // The two 1000-entry arrays are created once here; the fields are final, so later code only
    // changes their contents.
    GameData.soundPlaying = false;
    GameData.wins = 0;
    GameData.losses = 0;
    GameData.randomChallengeCount = 0;
    GameData.spareCount = 0;
    highScores = new int[1000];
    shotThresholds = new int[1000];
    GameData.modeState = 0;
    GameData.isMuted = false;
}

    /**
     * Builds one Puck per line of a level asset. Mode 1 always reads T0.txt, and any other mode
     * reads L(index).txt. Each line holds whitespace-separated x, y and an integer levelType. An
     * unparsable number stops reading and returns the pucks parsed so far, and an I/O error also
     * returns the partial or empty list.
     */
    public static List<Puck> loadLevels(FileIO fileIO, int index, int mode) {
        List<Puck> pucks = new ArrayList<>();
        BufferedReader reader = null;
        try {
            if (mode == 1) reader = new BufferedReader(new InputStreamReader(fileIO.readAsset("levels/T0.txt")));
            else reader = new BufferedReader(new InputStreamReader(fileIO.readAsset("levels/L(" + index + ").txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split("\\s+");
                Puck puck = new Puck(Float.parseFloat(tokens[0]), Float.parseFloat(tokens[1]));
                puck.levelType = Integer.parseInt(tokens[2]);
                pucks.add(puck);
            }
        } catch (IOException | NumberFormatException ignored) {
        } finally {
            // reader is still null if the asset could not be opened, so close is skipped in that
            // case.
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }
        return pucks;
    }

    /**
     * Keeps t only when it is strictly lower than the stored bestTime, flags bestTimeUpdated, and
     * writes the time as one line with three decimals. Locale.ROOT keeps a dot as the separator,
     * so Float.parseFloat in loadGame can read it back. Example: with the default 700 and t 42.5,
     * the file holds "42.500".
     */
    public static void saveBestTime(FileIO fileIO, float t) {
        if (t < GameData.bestTime) {
            GameData.bestTime = t;
            GameData.bestTimeUpdated = 1;
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(fileIO.writeFile("besttimefile")));
                writer.write(String.format(Locale.ROOT, "%.3f", bestTime));
            } catch (IOException ignored) {
            } finally {
                if (writer != null) {
                    try { writer.close(); } catch (IOException ignored) {}
                }
            }
        }
    }

    public static void loadGame(FileIO fileIO) {
        BufferedReader reader;
        int i = 0;
        GameData.exitRequest = 0;
        GameData.timedMode = 0;
        GameData.bestTime = 700.0f;
        GameData.bestTimeUpdated = 0;
        GameData.isMuted = false;
        GameData.cpuWins = 0;
        GameData.playerWins = 0;

        // firstRun is only ever set to true here, never cleared; it depends on whether the file
        // named ftfbs exists.
        if (!fileIO.fileExists("ftfbs")) {
            firstRun = true;
        }

        reader = null;
        GameData.currentLevel = 0;
        GameData.points = 0;
        GameData.achievementIndex = 0;
        GameData.achievementText = "";
        GameData.energy = 30;

        // Defaults for every level: no high score (-1) and a threshold of 8. The threshold stays 8
        // for any entry the asset below does not supply.
        while (i < 1000) {
            GameData.highScores[i] = -1;
            shotThresholds[i] = 8;
            ++i;
        }

        try {
            reader = new BufferedReader(new InputStreamReader(fileIO.readAsset("nonbluefile")));
            i = 0;
            while (i < 1000) {
                // When the asset has fewer than 1000 lines, readLine returns null and
                // Integer.parseInt throws NumberFormatException. That ends the loop and keeps 8
                // for the remaining entries.
                shotThresholds[i] = Integer.parseInt(reader.readLine());
                ++i;
            }
        } catch (IOException ignored) {
        } catch (NumberFormatException ignored) {
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }

        try {
            reader = new BufferedReader(new InputStreamReader(fileIO.readFile("settings")));
            // The line order must match saveSettings. Boolean.parseBoolean returns false for null
            // or any text other than "true". A failure on the level or energy line keeps the
            // booleans already read.
            soundEnabled = Boolean.parseBoolean(reader.readLine());
            musicEnabled = Boolean.parseBoolean(reader.readLine());
            tutorialMode = Boolean.parseBoolean(reader.readLine());
            GameData.currentLevel = Integer.parseInt(reader.readLine());
            GameData.energy = Integer.parseInt(reader.readLine());

            // hintsEnabled is read in its own try. Because Boolean.parseBoolean(null) returns
            // false, a file with only five lines loads fully but turns hints off.
            try {
                hintsEnabled = Boolean.parseBoolean(reader.readLine());
            } catch (Exception ignored) {
            }

            reader.close();
        } catch (IOException ignored) {
        } catch (NumberFormatException ignored) {
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }

        try {
            reader = new BufferedReader(new InputStreamReader(fileIO.readFile("highscores")));
            i = 0;
            while (i < 1000) {
                // Lines are read in level order. A stored value of 50 is loaded as -1, the
                // no-score marker. A short or bad file keeps -1 for every later level.
                highScores[i] = Integer.parseInt(reader.readLine());
                if (highScores[i] == 50) {
                    highScores[i] = -1;
                }
                ++i;
            }
        } catch (IOException ignored) {
        } catch (NumberFormatException ignored) {
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }

        try {
            reader = new BufferedReader(new InputStreamReader(fileIO.readFile("onlinescores")));
            // Two lines in the order updateAchievements writes them: the achievement tier first,
            // then the points toward the next tier.
            GameData.achievementIndex = Integer.parseInt(reader.readLine());
            GameData.points = Integer.parseInt(reader.readLine());
        } catch (IOException ignored) {
        } catch (NumberFormatException ignored) {
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }

        try {
            reader = new BufferedReader(new InputStreamReader(fileIO.readFile("besttimefile")));
            // Replaces the 700 default only when the file holds a parsable float, as written by
            // saveBestTime.
            GameData.bestTime = Float.parseFloat(reader.readLine());
        } catch (IOException ignored) {
        } catch (NumberFormatException ignored) {
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }

        try {
            reader = new BufferedReader(new InputStreamReader(fileIO.readFile("randomchallenges")));
            GameData.randomChallengeCount = Integer.parseInt(reader.readLine());
        } catch (IOException ignored) {
        } catch (NumberFormatException ignored) {
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }

        // The stored level is raised by one on each load while it is 21 or less. A saved 0 becomes
        // 1, 21 becomes 22, and 22 stays 22.
        if (GameData.currentLevel <= 21) {
            ++GameData.currentLevel;
        }
    }

    /**
     * Puts the mode state back to 0 and the screen's level index back to 1.
     */
    public static void resetRound() {
        modeState = 0;
        GameScreen.levelIndex = 1;
    }

    /**
     * Adds energyDelta to energy with a floor of 15. For example, energy 20 with delta -10 gives
     * 10, which is raised to 15. It then writes the six settings lines in the order loadGame reads
     * them. The last line has no trailing newline, and readLine still returns it.
     */
    public static void saveSettings(FileIO fileIO, int energyDelta) {
        GameData.energy += energyDelta;
        if (GameData.energy < 15) {
            GameData.energy = 15;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(fileIO.writeFile("settings")));
            writer.write(Boolean.toString(soundEnabled));
            writer.write("\n");
            writer.write(Boolean.toString(musicEnabled));
            writer.write("\n");
            writer.write(Boolean.toString(tutorialMode));
            writer.write("\n");
            writer.write(Integer.toString(GameData.currentLevel));
            writer.write("\n");
            writer.write(Integer.toString(GameData.energy));
            writer.write("\n");
            writer.write(Boolean.toString(hintsEnabled));
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (IOException ignored) {}
            }
        }
    }

    /**
     * level is 1-based, so level - 1 must lie in 0..999. A lower score replaces the stored one,
     * and -1 is always replaced. Example: stored 12 with score 9 gives 9, while score 15 keeps 12.
     * The full 1000-line file is rewritten on every call, even when nothing changed.
     */
    public static void saveHighScores(FileIO fileIO, int level, int score) {
        if (GameData.highScores[level - 1] > score || GameData.highScores[level - 1] == -1) {
            GameData.highScores[level - 1] = score;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(fileIO.writeFile("highscores")));
            for (int i = 0; i < 1000; ++i) {
                writer.write(Integer.toString(highScores[i]));
                writer.write("\n");
            }
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (IOException ignored) {}
            }
        }
    }

    public static void saveLevels(FileIO fileIO, List<Puck> levelList, int index) {
        BufferedWriter writer = null;
        try {
            // Writes each puck's current position, not its start position, with levelType as "x y
            // type" lines that loadLevels can parse.
            writer = new BufferedWriter(new OutputStreamWriter(fileIO.writeFile("levels/L(" + index + ").txt")));
            for (int i = 0; i < levelList.size(); ++i) {
                writer.write(Float.toString(levelList.get(i).position.x));
                writer.write(" ");
                writer.write(Float.toString(levelList.get(i).position.y));
                writer.write(" ");
                writer.write(Integer.toString(levelList.get(i).levelType));
                writer.write("\n");
            }
            // The toast is skipped when opening the file or any write throws IOException.
            MenuActions.showToast("Saved");
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Returns early without a network connection or once tier 7 is reached. Tiers 0-3 add value to
     * points. Tiers 4-5 also add it, but a value of 0 resets points to 0. Tier 6 does the same
     * only while modeState is 3. The current tier's threshold is then checked; the thresholds are
     * 2, 5, 10, 20, 10, 20 and 25. Example: at tier 2 with points 8, value 3 gives 11 ≥ 10, so the
     * tier becomes 3 and points become 0.
     */
    public static void updateAchievements(FileIO fileIO, int value) {
        if (!MenuActions.isNetworkConnected()) return;

        int achievement = achievementIndex;
        if (achievement == 7) return;

        if (achievement <= 3) {
            points += value;
        } else if (achievement <= 5) {
            points += value;
            if (value == 0) points = 0;
        } else if (achievement == 6) {
            if (modeState != 3) return;
            points += value;
            if (value == 0) points = 0;
        }

        // Cleared on every call that gets past the early returns, so it holds an achievement name
        // only after a call that advanced a tier.
        achievementText = "";
        switch (achievement) {
            default: break;
            case 0:
                if (points >= 2) {
                    achievementIndex = 1;
                    achievementText = MainActivity.instance.getResources().getString(R.string.achievement_newbie);
                    points = 0;
                }
                break;
            case 1:
                if (points >= 5) {
                    achievementIndex = 2;
                    achievementText = MainActivity.instance.getResources().getString(R.string.achievement_newbie_plus);
                    points = 0;
                }
                break;
            case 2:
                if (points >= 10) {
                    achievementIndex = 3;
                    achievementText = MainActivity.instance.getResources().getString(R.string.achievement_expert);
                    points = 0;
                }
                break;
            case 3:
                if (points >= 20) {
                    achievementIndex = 4;
                    achievementText = MainActivity.instance.getResources().getString(R.string.achievement_expert_plus);
                    points = 0;
                }
                break;
            case 4:
                if (points >= 10) {
                    achievementIndex = 5;
                    achievementText = MainActivity.instance.getResources().getString(R.string.achievement_champ);
                    points = 0;
                }
                break;
            case 5:
                if (points >= 20) {
                    achievementIndex = 6;
                    achievementText = MainActivity.instance.getResources().getString(R.string.achievement_champ_plus);
                    points = 0;
                }
                break;
            case 6:
                if (points >= 25) {
                    achievementIndex = 7;
                    achievementText = MainActivity.instance.getResources().getString(R.string.achievement_ultimate_champion);
                    points = 0;
                }
                break;
        }

        // Tier and points are saved after every call that passes the early returns, whether or not
        // they changed.
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(fileIO.writeFile("onlinescores")));
            writer.write(Integer.toString(achievementIndex));
            writer.write("\n");
            writer.write(Integer.toString(points));
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (IOException ignored) {}
            }
        }
    }

    public static void incrementRandomChallenges(FileIO fileIO) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(fileIO.writeFile("randomchallenges")));
            // The in-memory count is raised only after the write call returns. If opening or
            // writing throws, the count is left unchanged.
            writer.write(Integer.toString(randomChallengeCount + 1));
            ++randomChallengeCount;
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (IOException ignored) {}
            }
        }
    }
}
