/*
 * Runs one round of a pin-knocking table game. The constructor fills `pins` from a stored level, a
 * random layout or a queued list, and the last entry is treated as the shooter. `update` is then
 * called once per frame with a touch type (0 none, 1 release, 2 drag) and two scratch vectors; it
 * masks touches by turn side and mode, handles the menu choice, banner, level editor, computer aim
 * and replayed aim, then lets processShot move or fire the shooter. Afterwards it steps every pin,
 * scores a settled shot, swaps turns, separates overlapping pins and asks updateState whether the
 * round is over; once stage is nonzero, updateRoundEnd launches the end panels and bursts and
 * reports through the PinActions listener. Many fields (loopIndex, innerIndex, lastIndex,
 * bestIndex, currentPin, probePin) are shared scratch that several methods overwrite, and the
 * static fields carry a generated level, a queued level, a starting side and a one-time reseed
 * flag from one instance to the next.
 */
package com.bravevan.kanche;

import game.sprites.GameAssets;
import game.sprites.MathUtil;
import game.sprites.Rng;
import math.Circle;
import math.Geometry;
import math.Rect;
import math.Vector2;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LevelGame
{
        /**
         * Copy of the layout generatePins built, shooter included. While it is non-null,
         * generatePins rebuilds pins from it instead of drawing a new random layout, so the same
         * table repeats.
         */
        public static List<Puck> savedLevel;
        static int savedBase;
        /**
         * Level handed to the next instance. In modes 3 and 4 the constructor moves it into
         * queuedPins and sets it back to null, so each queued level is taken once.
         */
        public static List<Puck> queuedLevel;
        /**
         * Starting side for the next instance in modes 3 and 4. The constructor reads 0 as side -1
         * (waiting); any other value becomes turnSide and is reset to 0.
         */
        public static int queuedSide;
        /**
         * Static one-time flag. The constructor sets it to 0, the first frame that gets past the
         * banner sets it to 1 and reseeds Rng, and a queued pin list is only swapped in while it
         * is still 0.
         */
        public static int seedPending = 1;
        /**
         * Score pair restored together with savedPins when exitFlag is raised and a snapshot
         * exists.
         */
        int savedHits;
        int savedMisses;
        /**
         * Set to 1 when a round ends in a win and cleared by updateRoundEnd once elapsed passes
         * 0.5 s.
         */
        int actionState;
        int markerIndex;
        /**
         * Shared loop counter. addPin, layoutPins, generatePins, hasPinAhead, snapPin, updateState
         * and update all assign it, so calling one of them inside another's loopIndex loop would
         * reset that loop.
         */
        int loopIndex;
        /**
         * Shared inner counter. The placement methods also use it as an overlap flag (-1 after a
         * collision), and updateState uses it as a flag for a non-type-2 pin still in the ring.
         */
        int innerIndex;
        /**
         * Reused for two meanings: the index of the computer's chosen target while aiming, and the
         * count of pins outside the ring after the per-frame pin loop and in updateState.
         */
        int bestIndex;
        int lastIndex;
        /**
         * Pin count without the shooter, used as the loop bound in aimOffsetFor.
         */
        int candidateCount;
        /**
         * shotX and shotY hold the touch point of the last release after the y clamp; with
         * shotBaseline, aimX and aimY they record the last shot fired by processShot.
         */
        float shotX;
        float shotY;
        float aimX;
        /**
         * Height of the shooting line (shooter baseline + 3), cached by hasPinAhead and snapPin
         * before their loops.
         */
        float lineY;
        float aimY;
        float shotBaseline;
        /**
         * Scratch pin for crowdScore and aimOffsetFor; crowdScore reassigns it on every loop step,
         * so callers keep their own local copy.
         */
        Puck probePin;
        float scoreAccum;
        /**
         * dragX/dragY, dragStartX/dragStartY and dragTop feed the replayMode 1 branch of update:
         * the shooter position, the launch anchor and the baseline of the shot being replayed.
         */
        float dragX;
        float candidateScore;
        float dragY;
        float bestScore;
        float dragStartX;
        /**
         * aimOffsetFor counts qualifying pins left and right of the candidate in countLeft and
         * countRight, then overwrites the chosen side's count with the computed offset.
         */
        float countLeft;
        float dragStartY;
        float countRight;
        float dragTop;
        /**
         * Distance from crowdScore's current probe to the candidate.
         */
        float lastGap;
        float sumGap;
        int leftBest;
        int rightBest;
        /**
         * turnSide at the last release. updateState's mode-3 end tests give the game to the other
         * side.
         */
        int lastShooterSide;
        float probeAngle;
        float shotAngle;
        float leftBestScore;
        float rightBestScore;
        float probeScore;
        /**
         * Absolute change in the first pin's speed from one collision, reused as the hit-sound
         * volume input.
         */
        float speedChange;
        /**
         * guideAngle (degrees) and guideLength describe the aiming guide computed in processShot
         * and in both replay branches of update.
         */
        float guideAngle;
        float guideLength;
        Puck currentPin;
        /**
         * Code 1..6 of the last button tap accepted by updateButtons.
         */
        int chosenAction;
        /**
         * A nonzero code here is replayed by updateButtons on its next call and then cleared.
         */
        int pendingAction;
        int rawTouchType;
        /**
         * 0 idle; 3 once the computer has aimed this turn; 1 once the replay branch has placed the
         * replayed aim and is waiting to release.
         */
        int aimPhase = 0;
        /**
         * Editor tool: 7 adds and deletes pins, 14 drags them; with any other value, including the
         * initial 0, a tap on a pin cycles its type.
         */
        int editTool = 0;
        /**
         * End points of the drawn guide; only written when hints are on.
         */
        Vector2 guideEnd = new Vector2();
        Vector2 guideStart = new Vector2();
        Vector2 direction = new Vector2();
        int counter = 0;
        /**
         * Raised in modes 3 and 4 after side 2's shot settles. While set, update restores
         * savedPins if present, the replay branches do nothing and updateState is skipped.
         */
        int exitFlag;
        /**
         * -1 skips the start menu. 0 waits for a tap on startZone (becomes 1, mode 4) or gameZone
         * (becomes 2, mode 3).
         */
        int modeChoice;
        /**
         * Gates button taps in updateButtons. It is cleared by an accepted tap or whenever side 1
         * aims, moves the line or fires, and set again by a replayed release.
         */
        Boolean canPress;
        String message;
        /**
         * While true, update does nothing but wait for a touch inside homeZone.
         */
        Boolean showingIntro;
        int alternateIntro;
        /**
         * Advanced by 0.017 on every update call.
         */
        TimedAnimation timer;
        Rect startZone;
        Rect gameZone;
        Rect homeZone;
        Rect[] buttonZones;
        /**
         * Ramps between 0 and 1 by 0.034 per frame toward speedDirection (1 ramps up, anything
         * else down), so a full swing takes 30 frames.
         */
        float speedFactor;
        int speedDirection;
        /**
         * Set once the player drags the shooting line; in tutorial mode this lets aiming and
         * firing proceed without an armed sling.
         */
        public int lineMoved;
        /**
         * Set on a tutorial-mode release after the line has been moved.
         */
        public int pinTouched;
        /**
         * Every puck on the table. The last entry is the shooter and is left out of ring counts,
         * scoring, targeting and editing.
         */
        public List<Puck> pins;
        /**
         * Snapshot restored when exitFlag is raised; the constructor clears it in modes 3 and 4.
         */
        public List<Puck> savedPins;
        public final Random random;
        public final Spring waveSpring;
        public final Spring flashSpring;
        /**
         * Three end-of-round effects, started at 0.5, 1.5 and 2.5 s after the round ends.
         */
        public final Stroke burstA;
        public final Stroke burstB;
        public final Stroke burstC;
        /**
         * Once-per-round flags for burstA, burstB and burstC.
         */
        int bonusA;
        int bonusB;
        int bonusC;
        /**
         * Makes the end-of-round setup in updateRoundEnd run only once.
         */
        int endEffectsStarted;
        /**
         * In modes 3 and 4, 0 mirrors the other side's live aim and 1 replays its finished shot.
         */
        int replayMode;
        /**
         * Baseline shown for the other side's mirrored aim; the initial 4 puts that line at y 7.
         */
        float savedBaseline;
        float lastTriggerTime;
        /**
         * End panels; updateRoundEnd picks one from the mode, stage and outcome, launches it once
         * and updates it each frame afterwards.
         */
        public final Launcher matchWonPanel;
        public final Launcher matchLostPanel;
        public final Launcher cpuWonPanel;
        public final Launcher levelWonPanel;
        public final Launcher levelLostPanel;
        public final Launcher startBanner;
        public final Launcher rankPanel;
        /**
         * The sling. hitCount 1 counts as armed; at 0 it is parked at x 7 on the shooting line.
         */
        BouncingBody slingshotA;
        /**
         * Bounces while the start banner or an end panel reports released.
         */
        BouncingBody slingshotB;
        /**
         * Level number used for loading and saving and for shotThresholds. Levels 0 and 1 show the
         * start banner, and level 1 has tutorial special cases.
         */
        int levelIndex;
        /**
         * Pins to place, or pins expected; in counted modes the round ends when hits + misses
         * reaches it.
         */
        int pinTarget;
        /**
         * Puck used only as the play circle: a pin counts as in the ring while collidesWith(ring)
         * is true.
         */
        Puck ring;
        /**
         * Pin list waiting to replace pins on the first eligible frame of update.
         */
        public List<Puck> queuedPins;
        /**
         * Event code for modes 3 and 4: 1 side 1 fired, 2 a mode was picked, 3 the line moved, 4
         * aiming, 5 a button tap, 6 the turn passed; 0 after play starts.
         */
        int pendingTrigger;
        /**
         * 1 is the local player, 2 the other side (the computer in mode 1), -1 waiting before any
         * turn.
         */
        int turnSide;
        /**
         * Highest count of pins outside the ring seen after a settled shot; scoring measures each
         * shot against it.
         */
        int passedCount;
        /**
         * 1 from the frame any pin is seen moving until all have settled; while set, aiming and
         * firing are blocked.
         */
        int pinsMoving;
        /**
         * Shooter's aim angle in degrees plus 90, kept from the last aim.
         */
        float angleHold;
        /**
         * Launch anchor derived from the aim angle; a release uses it as the anchor passed to
         * applyBounce.
         */
        Vector2 dragAnchor;
        /**
         * pivotPoint and anchorPoint are scratch vectors for the angle math.
         */
        Vector2 pivotPoint;
        Vector2 anchorPoint;
        /**
         * homeX/homeY, savedDragX/Y and savedAngle describe the other side's aim mirrored in modes
         * 3 and 4; (4, 3) is the resting position.
         */
        float homeX;
        float homeY;
        float savedDragX;
        float savedDragY;
        float savedAngle;
        /**
         * Draws the aiming guide; while its phase is 1 the editor's add, remove and save taps do
         * nothing.
         */
        public final Renderer renderer;
        public final PinActions actions;
        public float swing;
        /**
         * hits and misses count pins credited to side 1 and side 2 respectively.
         */
        public int hits;
        public int misses;
        /**
         * 1 when the round ended with stage 1 or 3, 2 otherwise.
         */
        public int state;
        int flashTicks;
        int playStarted;
        int shotCountA;
        int idleTicks;
        /**
         * Game time in seconds, +0.017 per update call; reset to 0 when the turn passes to side 2
         * and when the end effects start.
         */
        float elapsed;
        int roundCount;
        /**
         * 0 playing, 1 round cleared, 2 a type-2 pin went out, 3 mode-3 end decided against the
         * last shooter.
         */
        public int stage;
        /**
         * 1 when side 1 wins, 2 otherwise; the end effects treat 1 as a win.
         */
        int outcome;
        /**
         * Releases made this round; processShot raises it only in mode 0.
         */
        int shotCount;
        /**
         * The editor controls in update react only while this is 1.
         */
        int started;
        /**
         * Marbles granted by the end bursts in mode 0.
         */
        int marblesWon;
        int visible;
        Rect grabZone;

        /**
         * listener receives the round and button events. The pin source depends on
         * GameData.modeState, timedMode, tutorialMode and challengeMode.
         */
        public LevelGame(PinActions listener)
        {
                // Resetting the static flag re-arms, for this instance, the one-time reseed and
                // the queued-pin swap in update.
                seedPending = 0;
                exitFlag = 0;
                modeChoice = 0;
                canPress = Boolean.FALSE;
                // wins 0 keeps update in the play branch; a value of 1, 2 or 3 with stage 0 shows
                // the end screen instead.
                GameData.wins = 0;
                message = "";
                showingIntro = Boolean.FALSE;
                alternateIntro = 0;
                GameData.bestTimeUpdated = 0;
                timer = new TimedAnimation(0.0F, 0.0F);
                // modeChoice -1 lets update skip the start menu; in modes 3 and 4 it stays 0 and
                // waits for a choice.
                if (GameData.modeState < 3) {
                        modeChoice = -1;
                }
                // homeZone ends the intro, and startZone and gameZone choose mode 4 or mode 3 in
                // update.
                startZone = new Rect(1.5F, 3.34F, 5.0F, 1.37F);
                gameZone = new Rect(1.5F, 1.88F, 5.0F, 1.37F);
                homeZone = new Rect(6.5F, 4.5F, 1.5F, 1.5F);
                // Button areas. Index i triggers action code i + 1 in updateButtons, the same
                // codes that pendingAction replays.
                buttonZones = new Rect[6];
                buttonZones[0] = new Rect(5.1F, 1.0F, 1.3F, 1.3F);
                buttonZones[1] = new Rect(6.6F, 1.0F, 1.3F, 1.3F);
                buttonZones[2] = new Rect(6.6F, 2.5F, 1.3F, 0.8F);
                buttonZones[3] = new Rect(5.1F, 2.5F, 1.3F, 0.8F);
                buttonZones[4] = new Rect(5.1F, 3.5F, 1.3F, 1.3F);
                buttonZones[5] = new Rect(6.6F, 3.5F, 1.3F, 1.3F);
                // Speed starts full and ramping up.
                speedFactor = 1.0F;
                speedDirection = 1;
                lineMoved = 0;
                pinTouched = 0;
                pins = new ArrayList<>();
                // null means there is nothing to restore when exitFlag is raised.
                savedPins = null;
                random = new Random();
                waveSpring = new Spring(0.0F, 0.0F);
                waveSpring.configure(4.0F, 3.0F, 3.7F, 1.0F, 1.0F, 0);
                waveSpring.settle();
                flashSpring = new Spring(0.0F, 0.0F);
                flashSpring.configure(6.6F, 2.8F, 0.8F, 0.8F, 1.0F, 0);
                flashSpring.settle();
                flashSpring.setVariant(1);
                burstA = new Stroke(0.0F, 0.0F);
                burstB = new Stroke(0.0F, 0.0F);
                burstC = new Stroke(0.0F, 0.0F);
                bonusA = 0;
                bonusB = 0;
                bonusC = 0;
                endEffectsStarted = 0;
                replayMode = 0;
                // The other side's mirrored line starts at baseline 4, i.e. y 7.
                savedBaseline = 4.0F;
                lastTriggerTime = 0.0F;
                matchWonPanel = new Launcher(0.0F, 0.0F);
                matchLostPanel = new Launcher(0.0F, 0.0F);
                cpuWonPanel = new Launcher(0.0F, 0.0F);
                levelWonPanel = new Launcher(0.0F, 0.0F);
                levelLostPanel = new Launcher(0.0F, 0.0F);
                startBanner = new Launcher(0.0F, 0.0F);
                rankPanel = new Launcher(0.0F, 0.0F);
                // The sling starts armed.
                slingshotA = new BouncingBody(4.0F, 3.5F, 4.0F, 0.0F, 0.75F, 1.0F, 0.0F, 1.2F, 1);
                slingshotA.hitCount = 1;
                slingshotB = new BouncingBody(1.67F, 3.6F, 6.75F, 3.6F, 0.75F, 1.0F, 4.0F, 0.0F, 1);
                levelIndex = 0;
                // Default count for layoutPins; a loaded level replaces it with its size minus the
                // shooter.
                pinTarget = 30;
                // Play circle. layoutPins and generatePins scatter pins within 3.4 of this centre,
                // inside its radius.
                ring = new Puck(4.0336137F, 7.428571F);
                ring.radius = 3.7983196F;
                // Outside mode 0, pins come from saved level 0 when tutorialMode is on, or in mode 2
                // with timedMode 1 (flag 1); otherwise a random layout is built. pinTarget then counts
                // every loaded pin except the shooter.
                if (GameData.modeState != 0) {
                        if (!GameData.tutorialMode) {
                                if (GameData.timedMode != 1 || GameData.modeState != 2) {
                                        layoutPins();
                                } else {
                                        pins = GameData.loadLevels(GameAssets.gameInstance.getFileIO(), levelIndex, 1);
                                        pinTarget = pins.size() - 1;
                                }
                        } else {
                                levelIndex = 0;
                                pins = GameData.loadLevels(GameAssets.gameInstance.getFileIO(), levelIndex, 0);
                                pinTarget = pins.size() - 1;
                        }
                } else {
                        // Mode 0 plays the menu's level, or a random one of 20 to 25 pins when
                        // challengeMode is set. With tutorialMode off, the shooting line is snapped
                        // onto a pin at once.
                        levelIndex = GameScreen.levelIndex;
                        if (GameData.challengeMode == 0) {
                                pins = GameData.loadLevels(GameAssets.gameInstance.getFileIO(), levelIndex, 0);
                        } else {
                                // generatePins leaves pinTarget at 30; mode 0's end test in
                                // updateState reads the ring, not pinTarget.
                                generatePins(20);
                        }
                        if (!GameData.tutorialMode) {
                                snapPin();
                        }
                }
                // In modes 3 and 4 a queued level is taken once and the event code is cleared.
                int mode = GameData.modeState;
                if (mode == 3 || mode == 4) {
                        savedPins = null;
                        queuedPins = null;
                        if (LevelGame.queuedLevel != null) {
                                queuedPins = LevelGame.queuedLevel;
                                LevelGame.queuedLevel = null;
                        }
                        pendingTrigger = 0;
                }
                // Side 1 moves first outside modes 3 and 4.
                turnSide = 1;
                if (mode == 3 || mode == 4) {
                        if (LevelGame.queuedSide == 0) {
                                turnSide = -1;
                        } else {
                                turnSide = LevelGame.queuedSide;
                                LevelGame.queuedSide = 0;
                        }
                }
                passedCount = 0;
                pinsMoving = 0;
                angleHold = 0.0F;
                dragAnchor = new Vector2(0.0F, 0.0F);
                pivotPoint = new Vector2(0.0F, 0.0F);
                anchorPoint = new Vector2(0.0F, 0.0F);
                homeX = 4.0F;
                homeY = 3.0F;
                savedDragX = 0.0F;
                savedDragY = 0.0F;
                savedAngle = 0.0F;
                renderer = new Renderer(0.0F, 0.0F, 0.0F, 0.0F, 1, 0.0F);
                actions = listener;
                init();
                swing = 0.0F;
                hits = 0;
                misses = 0;
                state = 0;
                flashTicks = 0;
                playStarted = 0;
                idleTicks = 0;
                elapsed = 0.0F;
                roundCount = 0;
                stage = 0;
                outcome = 0;
                shotCount = 0;
                started = 0;
                marblesWon = 0;
                visible = 1;
                // Levels 0 and 1 show the start banner; update holds play until it finishes.
                if (levelIndex == 1 || levelIndex == 0) {
                        startBanner.launchFromSide(5.5F, 1.4F, 0);
                }
                // Position and size of grabZone are set on every processShot call.
                grabZone = new Rect(0.0F, 0.0F, 0.0F, 0.0F);
        }

        /**
         * Pushes apart each overlapping pair once per call, in list order with the first index
         * lower than the second; a pair is not rechecked within the same call after a resolve, and
         * each contact plays the hit sound.
         */
        private void resolveOverlaps() {
                speedChange = 0.0F;
                for (loopIndex = 0; loopIndex < pins.size(); loopIndex++) {
                        for (innerIndex = loopIndex + 1; innerIndex < pins.size(); innerIndex++) {
                                if (pins.get(loopIndex).collidesWith(pins.get(innerIndex))) {
                                        // Speed of the first pin before the resolve.
                                        speedChange = pins.get(loopIndex).velocity.len();
                                        pins.get(loopIndex).resolveCollision(pins.get(innerIndex));
                                        speedChange = pins.get(loopIndex).velocity.len() - speedChange;
                                        if (speedChange < 0.0F) {
                                                // Absolute change: a speed going from 6 to 2 gives
                                                // 4, i.e. volume 0.2.
                                                speedChange = -speedChange;
                                        }
                                        // Collision volume follows the change in speed
                                        GameAssets.playSoundAtVolume(GameAssets.hitSound, speedChange / 20.0F);
                                }
                        }
                }
        }

        /**
         * Decides when a round ends. In modes 1 and 4, and in mode 2 unless timedMode is 1, it
         * ends when hits + misses reaches pinTarget or either passes 15; a tie gives outcome 1.
         * Other modes end on pins leaving the ring.
         */
        private void updateState() {
                int mode = GameData.modeState;
                // Counted modes: 1, 4, and 2 unless timedMode is 1.
                if (mode != 0 && mode != 3 && (mode != 2 || GameData.timedMode != 1)) {
                        // With pinTarget 30, 14 hits and 16 misses end it through the 15 limit
                        // before the sum reaches 30; outcome is then 2.
                        if (hits + misses == pinTarget && stage == 0 || (hits > 15 || misses > 15) && stage == 0) {
                                stage = 1;
                                if (GameData.musicEnabled && GameAssets.music.isPlaying()) {
                                        GameAssets.music.stop();
                                }
                                if (hits >= misses) {
                                        outcome = 1;
                                } else {
                                        outcome = 2;
                                }
                        }
                        // Counted modes return here whether or not the round ended, so the ring
                        // tests below never apply to them.
                        return;
                }
                // Ring modes decide only once per round.
                if (stage != 0) {
                        return;
                }
                // In mode 3, a shooter with status 0 resting exactly on (4, 3) ends the game
                // against the side that shot last (lastShooterSide).
                if (GameData.modeState == 3) {
                        // The settled-shot code in update puts the shooter back at exactly (4.0,
                        // 3.0), which is why the exact float compare can match.
                        Puck shooter = pins.get(pins.size() - 1);
                        currentPin = shooter;
                        if (shooter.contactState == 0) {
                                Vector2 velocity = shooter.velocity;
                                if (velocity.x == 0.0F && velocity.y == 0.0F) {
                                        Vector2 position = shooter.position;
                                        if (position.x == 4.0F && position.y == 3.0F) {
                                                if (lastShooterSide == 1) {
                                                        outcome = 2;
                                                } else {
                                                        outcome = 1;
                                                }
                                                stage = 3;
                                                return;
                                        }
                                }
                        }
                }
                // bestIndex counts pins out of the ring; innerIndex becomes 1 if any non-type-2
                // pin is still inside.
                bestIndex = 0;
                innerIndex = 0;
                lastIndex = pins.size() - 1;
                for (loopIndex = 0; loopIndex < lastIndex; loopIndex++) {
                        // A type-2 pin outside the ring ends the round at once: stage 2, or in
                        // mode 3 a loss for the last shooter.
                        if (!(currentPin = pins.get(loopIndex)).collidesWith(ring)) {
                                if (currentPin.levelType == 2) {
                                        if (GameData.modeState == 3) {
                                                if (lastShooterSide == 1) {
                                                        outcome = 2;
                                                } else {
                                                        outcome = 1;
                                                }
                                                stage = 3;
                                        } else {
                                                stage = 2;
                                        }
                                        return;
                                }
                                bestIndex++;
                        } else if (currentPin.levelType != 2) {
                                // Type-2 pins still inside do not keep the round going.
                                innerIndex = 1;
                        }
                }
                // With no non-type-2 pin left inside, the round is cleared, but only after every
                // type-2 pin has stopped, since a moving one could still leave; moving non-type-2
                // pins do not delay it.
                if (innerIndex == 0) {
                        lastIndex = pins.size() - 1;
                        for (loopIndex = 0; loopIndex < lastIndex; loopIndex++) {
                                Puck pin = pins.get(loopIndex);
                                currentPin = pin;
                                Vector2 velocity = pin.velocity;
                                if ((velocity.x != 0.0F || velocity.y != 0.0F) && pin.levelType == 2) {
                                        return;
                                }
                        }
                        // In mode 3 a tie goes to side 2, unlike counted modes where a tie gives
                        // outcome 1.
                        if (GameData.modeState == 3) {
                                if (hits > misses) {
                                        outcome = 1;
                                } else {
                                        outcome = 2;
                                }
                        }
                        stage = 1;
                }
        }

        private void init()
        {
        }

        /**
         * Moves, aims or fires the shooter for one frame of touch input. anchor is reset to (4, 3)
         * and, on a release, may become dragAnchor before it goes to applyBounce with touch;
         * touch.y may be clamped in place.
         */
        private void processShot(float dt, Vector2 anchor, Vector2 touch, int touchType)
        {
                Puck shooter = currentPin = pins.get(pins.size() - 1);
                // grabZone is the grab square. Its lower-left corner sits 0.82 below and left of
                // the shooter centre, with side 2.26, or 3.06 when extended. With the centre at
                // (4, 3) it spans x 3.18 to 5.44 and y 2.18 to 4.44.
                grabZone.lowerLeft.x = shooter.position.x - 0.82F;
                grabZone.lowerLeft.y = shooter.position.y - 0.82F;
                float zoneSize;
                if (renderer.isExtended()) {
                        zoneSize = 3.0600002F;
                } else {
                        zoneSize = 2.26F;
                }
                grabZone.width = zoneSize;
                grabZone.height = zoneSize;
                // Default anchor; the computer's release in mode 1 keeps it.
                anchor.x = 4.0F;
                anchor.y = 3.0F;
                aiming: {
                        // Aiming needs the pins at rest (pinsMoving 0) and a drag (2) inside the
                        // grab square. It also needs the sling armed, tutorialMode off, or the line
                        // already moved (lineMoved 1).
                        if (pinsMoving != 0 || touchType != 2 || !Geometry.pointInRect(grabZone, touch)
                                        || slingshotA.hitCount != 1 && GameData.tutorialMode && lineMoved != 1) {
                                if (pinsMoving == 0 && touchType == 2) {
                                        float touchY = touch.y;
                                        Puck pin = currentPin;
                                        float line = pin.limit;
                                        // Dragging along the shooting line moves it up or down
                                        if (touchY <= line + 4.0F && touchY >= line + 2.0F) {
                                                if (turnSide == 1) {
                                                        canPress = Boolean.FALSE;
                                                }
                                                lineMoved = 1;
                                                if ((pin.limit = touchY - 3.0F) < 0.8F) {
                                                        pin.limit = 0.8F;
                                                }
                                                if (pin.limit > 8.7) {
                                                        pin.limit = 8.7F;
                                                }
                                                // An unarmed sling follows the line: its bounds run
                                                // from 1.6 above to 2.3 below it and it rests 0.5
                                                // below.
                                                BouncingBody sling = slingshotA;
                                                if (sling.hitCount == 0) {
                                                        float newLine = pin.limit;
                                                        sling.setBounds(7.0F, newLine + 3.0F + 1.6F, 7.0F, newLine + 3.0F - 2.3F, 0, 0.0F, 1.2F);
                                                        slingshotA.position.y = currentPin.limit + 3.0F - 0.5F;
                                                }
                                                // Modes 3 and 4 raise pendingTrigger at most once
                                                // per 0.5 s of elapsed; lastTriggerTime holds the
                                                // time of the last raise.
                                                if (lastTriggerTime < elapsed - 0.5F) {
                                                        int mode = GameData.modeState;
                                                        if (mode == 3 || mode == 4) {
                                                                pendingTrigger = 3;
                                                                lastTriggerTime = elapsed;
                                                        }
                                                }
                                                break aiming;
                                        }
                                }
                                // Releasing outside the grab square with the sling armed starts it
                                // running.
                                if (touchType == 1 && !Geometry.pointInRect(grabZone, touch)) {
                                        BouncingBody sling = slingshotA;
                                        if (sling.hitCount == 1) {
                                                sling.running = 1;
                                        }
                                }
                        } else {
                                if (turnSide == 1) {
                                        canPress = Boolean.FALSE;
                                }
                                // The shooter cannot be dragged above y 2.1; clamped records
                                // whether the limit was hit.
                                if (touch.y >= 2.1F) {
                                        touch.y = 2.1F;
                                        currentPin.clamped = 1;
                                } else {
                                        currentPin.clamped = 0;
                                }
                                currentPin.setPosition(touch.x, touch.y);
                                pivotPoint.x = currentPin.position.x;
                                pivotPoint.y = currentPin.position.y;
                                anchorPoint.x = 4.0F;
                                // anchorPoint y is max(limit + 2.5, 3.5): limit 0.8 gives 3.3,
                                // raised to 3.5; limit 2 gives 4.5.
                                if ((anchorPoint.y = currentPin.limit + 2.5F) < 3.5F) {
                                        anchorPoint.y = 3.5F;
                                }
                                float angle = angleHold = pivotPoint.sub(anchorPoint).angle() + 90.0F;
                                dragAnchor.x = 1.4F;
                                // dragAnchor starts at (1.4, max(limit + 3.5, 4.5)), is rotated by
                                // the aim angle and then shifted by (2.3, 1.0); limit 2 gives a
                                // start y of 5.5 before rotation.
                                if ((dragAnchor.y = currentPin.limit + 3.5F) < 4.5F) {
                                        dragAnchor.y = 4.5F;
                                }
                                dragAnchor.rotate(angle);
                                float startX = dragAnchor.x + 2.3F;
                                dragAnchor.x = startX;
                                float startY = dragAnchor.y + 1.0F;
                                dragAnchor.y = startY;
                                // The guide runs along the line from the touch through dragAnchor
                                // until it meets a target height. That height is y = baseline + 3
                                // (the shooting line) with hints on, or y 5.2 with them off.
                                // distance is the height gap divided by sin(direction), so the end
                                // point's y comes out exactly at that target. guideEnd and guideStart
                                // keep the two ends.
                                if (GameData.hintsEnabled) {
                                        pivotPoint.x = startX;
                                        pivotPoint.y = startY;
                                        guideAngle = pivotPoint.sub(touch).angle();
                                        guideLength = (currentPin.limit + 3.0F - dragAnchor.y)
                                                        / MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                        renderer.setLine(dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS),
                                                        dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS), touch.x, touch.y, 24, 0.0F);
                                        guideEnd.x = dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS);
                                        guideEnd.y = dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                        guideStart.x = touch.x;
                                        guideStart.y = touch.y;
                                } else {
                                        pivotPoint.x = startX;
                                        pivotPoint.y = startY;
                                        guideAngle = pivotPoint.sub(touch).angle();
                                        guideLength = (5.2F - dragAnchor.y) / MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                        renderer.setLine(dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS),
                                                        dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS), touch.x, touch.y, 24, 0.0F);
                                }
                                renderer.show();
                                // The sling stops running while the player aims.
                                slingshotA.running = 0;
                                if (lastTriggerTime < elapsed - 0.5F) {
                                        int mode = GameData.modeState;
                                        if (mode == 3 || mode == 4) {
                                                pendingTrigger = 4;
                                                lastTriggerTime = elapsed;
                                        }
                                }
                        }
                }
                // With tutorialMode on, a release swaps in a new armed, running sling when the old
                // one is unarmed and the line already meets a pin.
                if (touchType == 1 && GameData.tutorialMode) {
                        if (lineMoved == 1) {
                                pinTouched = 1;
                        }
                        if (slingshotA.hitCount == 0 && hasPinAhead()) {
                                slingshotA.frozen = 1;
                                BouncingBody sling = new BouncingBody(4.0F, 3.5F, 4.0F, 0.0F, 0.75F, 1.0F, 0.0F, 2.0F, 1);
                                slingshotA = sling;
                                sling.hitCount = 1;
                                sling.running = 1;
                        }
                        if (pins.size() > 12 && slingshotA.hitCount == 0 && hasPinAhead()) {
                                slingshotA.frozen = 1;
                                BouncingBody sling = new BouncingBody(4.0F, 3.5F, 4.0F, 0.0F, 0.75F, 1.0F, 0.0F, 2.0F, 1);
                                slingshotA = sling;
                                sling.hitCount = 1;
                                sling.running = 1;
                        }
                        currentPin = pins.get(pins.size() - 1);
                }
                // Releasing inside the shooter zone fires the shot
                if (pinsMoving == 0 && touchType == 1 && Geometry.pointInRect(grabZone, touch)
                                && (slingshotA.hitCount == 1 || !GameData.tutorialMode || lineMoved == 1)) {
                        if (touch.y >= 2.1F) {
                                touch.y = 2.1F;
                                currentPin.clamped = 1;
                        } else {
                                currentPin.clamped = 0;
                        }
                        // In mode 1 on side 2 the computer fires from the fixed anchor (4, 3).
                        if (GameData.modeState != 1 || turnSide != 2) {
                                anchor.set(dragAnchor);
                        }
                        // Records the shot's touch point, baseline and anchor.
                        shotX = touch.x;
                        shotY = touch.y;
                        shotBaseline = currentPin.limit;
                        aimX = dragAnchor.x;
                        aimY = dragAnchor.y;
                        // Launches the shooter from anchor toward touch.
                        currentPin.applyBounce(anchor, touch);
                        if (GameData.modeState < 3) {
                                // Feedback only in modes 0 to 2.
                                MainActivity.shotFeedback.trigger();
                        }
                        if (!GameData.tutorialMode) {
                                speedDirection = 0;
                                speedFactor = 1.0F;
                        }
                        // touch.y is at most 2.1 here, so this is a release between y 1 and 2.1 on
                        // level 1.
                        if (touch.y > 1.0F && levelIndex == 1) {
                                alternateIntro = 1;
                        }
                        int side = turnSide;
                        if (side == 1) {
                                canPress = Boolean.FALSE;
                        }
                        lastShooterSide = side;
                        // Side 1's shot in modes 3 and 4 resets the mirrored aim to the home
                        // position, so the mirror branch in update draws no guide until new values
                        // arrive.
                        if (side == 1) {
                                int mode = GameData.modeState;
                                if (mode == 3 || mode == 4) {
                                        homeX = 4.0F;
                                        homeY = 3.0F;
                                        savedDragX = 0.0F;
                                        savedDragY = 0.0F;
                                        savedAngle = 0.0F;
                                        replayMode = 0;
                                        pendingTrigger = 1;
                                }
                        }
                        // Mode 0 counts shots here. updateRoundEnd compares the count with
                        // GameData.shotThresholds to award the second and third bursts.
                        if (GameData.modeState == 0) {
                                shotCount++;
                        }
                        // The guide is hidden once the shot is fired.
                        renderer.hide();
                }
        }

        /**
         * Returns an x offset for the computer's aim at candidate. It uses the lowest-crowdScore
         * pin above the candidate on one side, plus the candidate's angle from (4, 3).
         */
        public float aimOffsetFor(Puck candidate)
        {
                // Horizontal aim offset derived from the best pin left or right of the candidate
                candidateCount = pins.size() - 1;
                countLeft = 0.0F;
                countRight = 0.0F;
                leftBest = 0;
                rightBest = 0;
                leftBestScore = 10000.0F;
                rightBestScore = 10000.0F;
                // Angle in degrees of the candidate seen from (4, 3).
                shotAngle = candidate.position.copy().sub(new Vector2(4.0F, 3.0F)).angle();
                for (innerIndex = 0; innerIndex < candidateCount; innerIndex++) {
                        // Only ring pins other than the candidate (by position) count; the shooter
                        // is beyond candidateCount.
                        if ((probePin = pins.get(innerIndex)).collidesWith(ring) && !probePin.position.equals(candidate.position)) {
                                // A local copy is needed because crowdScore reassigns probePin.
                                Puck probe = probePin;
                                Vector2 probePosition = probe.position;
                                Vector2 candidatePosition = candidate.position;
                                // Only pins at least 0.05 above the candidate count; a pin with
                                // exactly the candidate's x counts on neither side.
                                if (!(probePosition.y < candidatePosition.y + 0.05F)) {
                                        float probeX = probePosition.x;
                                        float candidateX = candidatePosition.x;
                                        if (probeX < candidateX) {
                                                countLeft += 1.0F;
                                                float score = crowdScore(probe);
                                                probeScore = score;
                                                if (score < leftBestScore) {
                                                        leftBest = innerIndex;
                                                        leftBestScore = score;
                                                }
                                        } else if (probeX > candidateX) {
                                                countRight += 1.0F;
                                                float score = crowdScore(probe);
                                                probeScore = score;
                                                if (score < rightBestScore) {
                                                        rightBest = innerIndex;
                                                        rightBestScore = score;
                                                }
                                        }
                                }
                        }
                }
                // The right side is used when the candidate is at or right of vertical (shotAngle
                // at most 90) with pins on the right, or when no pin lies left. With no qualifying
                // pin at all, rightBest stays 0 and pins.get(0) is used.
                if (!(shotAngle > 90.0F) && countRight != 0.0F || !(countLeft > 0.0F)) {
                        // probeAngle 45 and shotAngle 80 give 0.2 - 0.1 + 0.022 = 0.122, below
                        // 0.2, so -0.122 is returned; offsets of 0.2 or more fold to 0.4 - offset.
                        float offset = 0.2F - (probeAngle = (probePin = pins.get(rightBest)).position.copy().sub(candidate.position).angle()) / 90.0F * 0.2F
                                        + (90.0F - shotAngle) / 90.0F * 0.2F;
                        countRight = offset;
                        if (offset < 0.2F) {
                                return -offset;
                        }
                        return 0.2F - (offset - 0.2F);
                }
                // probeAngle 135 and shotAngle 100 give 0.1 - 0.022 = 0.078, returned as is;
                // offsets of 0.2 or more return offset - 0.4.
                float offset = ((probeAngle = (probePin = pins.get(leftBest)).position.copy().sub(candidate.position).angle()) - 90.0F) / 90.0F * 0.2F
                                + (90.0F - shotAngle) / 90.0F * 0.2F;
                countLeft = offset;
                if (offset < 0.2F) {
                        return offset;
                }
                return offset - 0.2F - 0.2F;
        }

        /**
         * Adds one pin at the given point, or at a random point (x 1..4, y 4..9) when columnCoord
         * is 0. An overlap at a random point repeats the attempt with a new point; at a given point
         * it adds no pin and takes back the pinTarget step that the caller made.
         * The last entry is dropped and a new shooter added at (4, 3), so the shooter stays last.
         */
        public void addPin(float columnCoord, float rowCoord)
        {
                // One pass; stepping loopIndex back repeats it with a new random point.
                for (this.loopIndex = 0; this.loopIndex < 1; this.loopIndex++) {
                        if (columnCoord == 0.0f) {
                                // Random x in 1..4 and y in 4..9; only columnCoord 0 selects this,
                                // whatever rowCoord is.
                                this.currentPin = new Puck((this.random.nextFloat() * 3.0f) + 1.0f, (this.random.nextFloat() * 5.0f) + 4.0f);
                        } else {
                                this.currentPin = new Puck(columnCoord, rowCoord);
                        }
                        this.innerIndex = 0;
                        while (this.innerIndex < this.pins.size()) {
                                if (this.pins.get(this.innerIndex).collidesWith(this.currentPin)) {
                                        if (columnCoord == 0.0f) {
                                                this.loopIndex--;
                                        } else {
                                                // No retry at a given point, since the same point
                                                // would collide again.
                                                this.pinTarget--;
                                        }
                                        this.innerIndex = -1;
                                        break;
                                } else {
                                        this.innerIndex++;
                                }
                        }
                        if (this.innerIndex != -1) {
                                // The last entry (the shooter) is dropped and a fresh shooter
                                // appended, so any line setting on the old one is not carried
                                // over.
                                if (this.pins.size() > 0) {
                                        this.pins.remove(this.pins.size() - 1);
                                }
                                this.pins.add(this.currentPin);
                                this.currentPin = new Puck(4.0f, 3.0f);
                                this.pins.add(this.currentPin);
                        }
                }
        }

        /**
         * Scatters pinTarget pins in a disc of radius 3.4 around ring's centre. The radius is
         * a uniform fraction, so pins crowd toward the centre. A draw that overlaps is retried by
         * stepping loopIndex back. The first pinTarget / 5 placed pins get type 2 (6 of 30) and
         * the rest type 0 or 1, so exactly that many type-2 pins exist. The shooter is appended
         * last.
         */
        public void layoutPins() {
                // The shooter is rebuilt too, so a line setting is not kept.
                this.pins.clear();
                int typeTwoPlaced = 0;
                this.loopIndex = 0;
                while (this.loopIndex < this.pinTarget) {
                        double angle = this.random.nextDouble() * Math.PI * 2.0d;
                        // x and y each draw their own fraction, so the point lies within 3.4 of
                        // the centre but not on the chosen ray.
                        this.currentPin = new Puck(this.ring.position.x + ((float) ((Math.cos(angle) * 3.4d) * this.random.nextDouble())), this.ring.position.y + ((float) ((Math.sin(angle) * 3.4d) * this.random.nextDouble())));
                        this.innerIndex = 0;
                        while (this.innerIndex < this.pins.size()) {
                                if (this.pins.get(this.innerIndex).collidesWith(this.currentPin)) {
                                        // Stepping back makes this draw not count, so exactly
                                        // pinTarget pins are placed.
                                        this.loopIndex--;
                                        this.innerIndex = -1;
                                        break;
                                } else {
                                        this.innerIndex++;
                                }
                        }
                        if (this.innerIndex != -1) {
                                // Type 2 is given to the first placed pins: 30 / 5 = 6.
                                if (typeTwoPlaced < this.pinTarget / 5) {
                                        this.currentPin.levelType = 2;
                                } else {
                                        this.currentPin.levelType = this.random.nextInt(2);
                                }
                                this.pins.add(this.currentPin);
                                if (this.currentPin.levelType == 2) {
                                        typeTwoPlaced++;
                                }
                        }

                        this.loopIndex++;
                }
                // The shooter is appended at (4, 3) without an overlap test.
                this.currentPin = new Puck(4.0f, 3.0f);
                this.pins.add(this.currentPin);
        }

        /**
         * Fills pins with count to count + 5 random pins plus a shooter, or copies savedLevel when
         * one exists, and stores a copy of a new layout in savedLevel so later calls repeat it.
         */
        public void generatePins(int count) {
                // nextInt(6) is drawn even when savedLevel is used.
                int total = count + this.random.nextInt(6);
                this.pins.clear();
                if (LevelGame.savedLevel != null) {
                        this.loopIndex = 0;
                        while (this.loopIndex < LevelGame.savedLevel.size()) {
                                // Only position and levelType are copied into fresh Pucks.
                                this.currentPin = new Puck(LevelGame.savedLevel.get(this.loopIndex).position.x, LevelGame.savedLevel.get(this.loopIndex).position.y);
                                this.currentPin.levelType = LevelGame.savedLevel.get(this.loopIndex).levelType;
                                this.pins.add(this.currentPin);
                                this.loopIndex++;
                        }
                        return;
                }
                // At least total - 10 type-2 pins: total 23 gives 13 to 16.
                int typeTwoTarget = (total - 10) + this.random.nextInt(4);
                int created = 0;
                this.loopIndex = 0;
                while (this.loopIndex < total) {
                        double angle = this.random.nextDouble() * Math.PI * 2.0d;
                        this.currentPin = new Puck(this.ring.position.x + ((float) ((Math.cos(angle) * 3.4d) * this.random.nextDouble())), this.ring.position.y + ((float) ((Math.sin(angle) * 3.4d) * this.random.nextDouble())));
                        this.innerIndex = 0;
                        while (this.innerIndex < this.pins.size()) {
                                if (this.pins.get(this.innerIndex).collidesWith(this.currentPin)) {
                                        // Retry, so exactly total pins are placed.
                                        this.loopIndex--;
                                        this.innerIndex = -1;
                                        break;
                                } else {
                                        this.innerIndex++;
                                }
                        }
                        if (this.innerIndex != -1) {
                                if (created < typeTwoTarget) {
                                        this.currentPin.levelType = 2;
                                } else {
                                        this.currentPin.levelType = this.random.nextInt(2);
                                }
                                this.pins.add(this.currentPin);
                                if (this.currentPin.levelType == 2) {
                                        created++;
                                }
                        }

                        this.loopIndex++;
                }
                this.currentPin = new Puck(4.0f, 3.0f);
                this.pins.add(this.currentPin);
                // The stored copy includes the shooter, so a reload returns it as the last entry.
                LevelGame.savedLevel = new ArrayList<>();
                this.loopIndex = 0;
                while (this.loopIndex < this.pins.size()) {
                        this.currentPin = new Puck(this.pins.get(this.loopIndex).position.x, this.pins.get(this.loopIndex).position.y);
                        this.currentPin.levelType = this.pins.get(this.loopIndex).levelType;
                        LevelGame.savedLevel.add(this.currentPin);
                        this.loopIndex++;
                }
        }

        /**
         * Removes the entry at index while at least two remain, so a lone shooter is kept; callers
         * change pinTarget before calling.
         */
        public void removePin(int index) {
                if (this.pins.size() > 1) {
                        this.pins.remove(index);
                }
        }

        /**
         * Lower scores mean nearer pins above the candidate, and the computer aims at the lowest.
         * Two ring pins at 1.5 (above) and 3 (below) score 1.5 + 3 - 4 - 0.5 = 0.
         */
        public float crowdScore(Puck candidate) {
                // Sums distances to pins inside the ring, with penalties for close pins further up
                int total = this.pins.size() - 1;
                this.scoreAccum = 0.0f;
                this.lastGap = 0.0f;
                this.sumGap = 0.0f;
                for (int i = 0; i < total; ++i)
                {
                        this.probePin = this.pins.get(i);
                        if (this.probePin.collidesWith(this.ring) && !this.probePin.position.equals(candidate.position))
                        {
                                this.lastGap = this.probePin.position.copy().sub(candidate.position).len();
                                this.scoreAccum += this.lastGap;
                                // Penalties apply to pins higher than 0.2 below the candidate.
                                if (this.probePin.position.y > candidate.position.y - 0.2f)
                                {
                                        if (this.lastGap < 1.0f)
                                        {
                                                this.scoreAccum -= 6.0f;
                                        }
                                        else if (this.lastGap < 2.0f)
                                        {
                                                this.scoreAccum -= 4.0f;
                                        }
                                        else if (this.lastGap < 4.0f)
                                        {
                                                this.scoreAccum -= 2.0f;
                                        }
                                        // A further 0.5 off for each such pin, whatever its
                                        // distance.
                                        this.scoreAccum -= 0.5f;
                                }
                        }
                }
                return this.scoreAccum;
        }

        /**
         * True when a non-type-2 pin's centre lies from 0.1 below to 0.2 above the shooting line
         * (shooter baseline + 3). Ring membership is not checked. On level 1, before any pin has
         * gone out, pins 3, 4, 7 and 8 are ignored. Overwrites loopIndex, lastIndex, lineY and
         * currentPin.
         */
        public Boolean hasPinAhead() {
                this.lastIndex = this.pins.size() - 1;
                // The shooting line follows the shooter's baseline.
                this.lineY = this.pins.get(this.pins.size() - 1).limit + 3.0f;
                for (this.loopIndex = 0; this.loopIndex < this.lastIndex; this.loopIndex++)
                {
                        int i = this.loopIndex;
                        this.currentPin = this.pins.get(i);
                        // Level 1 ignores these four pins until the first pin goes out.
                        if (this.levelIndex != 1 || this.hits != 0 || this.misses != 0 ||
                                (i != 3 && i != 4 && i != 7 && i != 8))
                        {
                            // With lineY 6, pins with y between 5.9 and 6.2 match.
                            if (this.lineY < this.currentPin.position.y + 0.1f && this.lineY > this.currentPin.position.y - 0.2f &&
                                this.currentPin.levelType != 2)
                            {
                                return Boolean.TRUE;
                            }
                        }
                }
                return Boolean.FALSE;
        }

        public void snapPin() {
                // already lined up with a pin
                if (hasPinAhead()) {
                        return;
                }
                // lineY is taken once, before any change. The first ring pin within 0.5 of the
                // line that is not type 2 wins. Failing that, the last non-type-2 ring pin in list
                // order sets the line. baseline = y - 3 puts the line through that pin's centre.
                // With no such pin the line stays where it was.
                this.lastIndex = this.pins.size() - 1;
                this.lineY = this.pins.get(this.pins.size() - 1).limit + 3.0f;
        for (this.loopIndex = 0; this.loopIndex < this.lastIndex; this.loopIndex++) {
			this.currentPin = this.pins.get(this.loopIndex);
			if (this.currentPin.collidesWith(this.ring) && this.lineY < this.currentPin.position.y + 0.5f
					&& this.lineY > this.currentPin.position.y - 0.5f) {
				if (this.currentPin.levelType != 2) {
					// With the line at 6 and a ring pin at y 6.3, limit becomes 3.3 and the line
					// passes through y 6.3.
					this.pins.get(this.pins.size() - 1).limit = this.currentPin.position.y - 3.0f;
					return;
				}
			} else if (this.currentPin.collidesWith(this.ring)) {
				if (this.currentPin.levelType != 2) {
					this.pins.get(this.pins.size() - 1).limit = this.currentPin.position.y - 3.0f;
				}
			}
		}
        }

        /**
         * One game frame. deltaTime and totalTime are not read; every step uses the fixed 0.017.
         */
        public void update(float deltaTime, float totalTime, int touchType, Vector2 anchor, Vector2 touch) {
                // 2 s of elapsed takes about 118 calls.
                elapsed += 0.017F;
                timer.update(0.017F);
                // rawTouchType keeps the raw touch so the end screen can still be left by a
                // touch that the masking below throws away.
                rawTouchType = touchType;
                // Only side 1 touches pass: the computer's turn in mode 1, and side -1 or 2 in
                // modes 3 and 4, see no touch.
                int side = turnSide;
                if (side != 2 || GameData.modeState != 1) {
                        if (side == -1 || side == 2) {
                                int mode = GameData.modeState;
                                if (mode == 3 || mode == 4) {
                                        touchType = 0;
                                }
                        }
                } else {
                        touchType = 0;
                }
                // With tutorialMode on and at least 2 pins out, an armed sling that no longer lines
                // up with a pin is unarmed and moved onto the shooter's line at x 7.
                if (GameData.tutorialMode && touchType == 0 && passedCount > 1 && slingshotA.hitCount == 1 && !hasPinAhead()) {
                        slingshotA.hitCount = 0;
                        Puck shooter = currentPin = pins.get(pins.size() - 1);
                        BouncingBody sling = slingshotA;
                        float line = shooter.limit;
                        sling.setBounds(7.0F, line + 3.0F + 1.6F, 7.0F, line + 3.0F - 2.3F, 0, 0.0F, 1.2F);
                        slingshotA.position.y = currentPin.limit + 3.0F - 0.5F;
                }
                if (showingIntro) {
                        if (Geometry.pointInRect(homeZone, touch)) {
                                showingIntro = Boolean.FALSE;
                                alternateIntro = 0;
                        }
                        return;
                }
                int wins = GameData.wins;
                // The play branch runs unless wins is 1, 2 or 3 with stage 0, which shows the end
                // screen below.
                if (wins != 1 && wins != 2 && wins != 3 || stage != 0) {
                        // Music starts once, at volume 0.3, after 1.5 s.
                        if (playStarted == 0 && elapsed > 1.5F) {
                                if (GameData.musicEnabled) {
                                        GameAssets.music.setVolume(0.3F);
                                        GameAssets.music.play();
                                }
                                int mode = GameData.modeState;
                                if (mode == 3 || mode == 4) {
                                        pendingTrigger = 0;
                                }
                                playStarted = 1;
                        }
                        if (!waveSpring.isRunning()) {
                                waveSpring.configure(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1);
                        }
                        waveSpring.update(0.017F);
                        int currentSide = turnSide;
                        // Side -1 waits here with no further processing.
                        if (currentSide == -1) {
                                return;
                        }
                        // The queued list replaces pins once; the frame ends there so the next
                        // frame starts from it.
                        List<Puck> queued = queuedPins;
                        if (queued != null && LevelGame.seedPending == 0) {
                                pins = queued;
                                queuedPins = null;
                                return;
                        }
                        // Side 2 waits until a mode has been chosen.
                        if (currentSide == 2 && modeChoice == 0) {
                                return;
                        }
                        waveSpring.settle();
                        // Picking startZone switches to mode 4 and gameZone to mode 3, both
                        // raising event code 2.
                        if (modeChoice == 0 && turnSide == 1 && touchType == 1 && Geometry.pointInRect(startZone, touch)) {
                                modeChoice = 1;
                                GameData.modeState = 4;
                                pendingTrigger = 2;
                                return;
                        }
                        if (modeChoice == 0 && turnSide == 1 && touchType == 1 && Geometry.pointInRect(gameZone, touch)) {
                                modeChoice = 2;
                                GameData.modeState = 3;
                                pendingTrigger = 2;
                                return;
                        }
                        if (modeChoice == 0) {
                                return;
                        }
                        startBanner.update(0.017F);
                        // On side 2's turn the banner is limited to x -2.75..8.
                        if (turnSide == 2) {
                                startBanner.setLimits(-2.75F, 8.0F, Boolean.TRUE);
                        }
                        // On levels 0 and 1, play waits until startBanner finishes. Once it is
                        // released, a touch or the opponent's turn halts it.
                        if (startBanner.finished == 0) {
                                if (levelIndex == 1 || levelIndex == 0) {
                                        if (startBanner.released == 1) {
                                                slingshotB.hitCount = 1;
                                                slingshotB.update(0.017F);
                                        }
                                        if (touchType == 1 || turnSide == 2) {
                                                if (startBanner.released == 1) {
                                                        startBanner.halt();
                                                        slingshotB.hitCount = 0;
                                                }
                                        }
                                        return;
                                }
                        }
                        // Static, so Rng is reseeded once, to 0..99999, until a new instance
                        // resets the flag.
                        if (LevelGame.seedPending == 0) {
                                LevelGame.seedPending = 1;
                                Rng.seed = Rng.random.nextInt(100000);
                        }
                        slingshotA.update(0.017F);
                        updateRoundEnd(0.017F);
                        // Back to full speed in 30 frames after a settle.
                        if (speedDirection == 1) {
                                if (speedFactor < 1.0F) {
                                        speedFactor += 0.034F;
                                }
                                if (speedFactor > 1.0F) {
                                        speedFactor = 1.0F;
                                }
                        } else {
                                if (speedFactor > 0.0F) {
                                        speedFactor -= 0.034F;
                                }
                                if (speedFactor < 0.0F) {
                                        speedFactor = 0.0F;
                                }
                        }
                        // Buttons are read before the editor and shot code, which may rewrite
                        // touchType.
                        updateButtons(touchType, touch, 0.017F);
                        // Level editor controls
                        if (GameData.modeState == 0 && started == 1) {
                                // Taps at x below 0.5 pick the tool: y 5..6 for tool 7, y 6..7 for
                                // tool 14.
                                if (touchType == 1 && touch.x < 0.5F) {
                                        float touchY = touch.y;
                                        if (touchY > 5.0F && touchY < 6.0F) {
                                                editTool = 7;
                                        }
                                }
                                if (touchType == 1 && touch.x < 0.5F) {
                                        float touchY = touch.y;
                                        if (touchY > 6.0F && touchY < 7.0F) {
                                                editTool = 14;
                                        }
                                }
                                // Tap areas: x 3..5, y > 11.5 loads the next level. x < 1, y > 10
                                // builds a random layout. x < 1, y 1..2 adds a random pin, and x <
                                // 1, y < 1 removes pin 0. x > 7, y < 1 saves, and x > 7, y 5..8
                                // puts every pin back at its origin. Adding and removing keep
                                // pinTarget in step and do nothing while renderer.phase is 1.
                                if (touchType == 1) {
                                        float touchX = touch.x;
                                        if (touchX > 3.0F && touchX < 5.0F && touch.y > 11.5F) {
                                                levelIndex++;
                                                pins = GameData.loadLevels(GameAssets.gameInstance.getFileIO(), levelIndex, 0);
                                        }
                                }
                                if (touchType == 1 && touch.x < 1.0F && touch.y > 10.0F) {
                                        layoutPins();
                                }
                                if (touchType == 1 && touch.x < 1.0F) {
                                        float touchY = touch.y;
                                        if (touchY > 1.0F && touchY < 2.0F && renderer.phase != 1) {
                                                pinTarget++;
                                                addPin(0.0F, 0.0F);
                                        }
                                }
                                if (touchType == 1 && touch.x < 1.0F && touch.y < 1.0F && renderer.phase != 1) {
                                        pinTarget--;
                                        removePin(0);
                                }
                                if (touchType == 1 && touch.x > 7.0F && touch.y < 1.0F && renderer.phase != 1) {
                                        GameData.saveLevels(GameAssets.gameInstance.getFileIO(), pins, levelIndex);
                                }
                                if (touchType == 1 && touch.x > 7.0F) {
                                        float touchY = touch.y;
                                        if (touchY > 5.0F && touchY < 8.0F) {
                                                loopIndex = 0;
                                                while (loopIndex < pins.size() - 1) {
                                                        pins.get(loopIndex).position.x = pins.get(loopIndex).startX;
                                                        pins.get(loopIndex).position.y = pins.get(loopIndex).startY;
                                                        loopIndex++;
                                                }
                                        }
                                }
                                // A drag with tool 14 moves the pin within 0.5 and sets its
                                // origin. With tool 7, a drag within 0.7 of a pin does nothing;
                                // otherwise a pin is added at the touch each drag frame, and an
                                // overlap undoes it.
                                if (touchType == 2) {
                                        loopIndex = 0;
                                        while (loopIndex < pins.size() - 1) {
                                                Puck pin = currentPin = pins.get(loopIndex);
                                                if (editTool == 7 && Geometry.pointInCircle(new Circle(pin.position.x, pin.position.y, 0.7F), touch)) {
                                                        touchType = 0;
                                                        break;
                                                }
                                                if (!Geometry.pointInCircle(new Circle(currentPin.position.x, currentPin.position.y, 0.5F), touch) || editTool != 14) {
                                                        loopIndex++;
                                                        continue;
                                                }
                                                Puck moved = currentPin;
                                                Vector2 movedPosition = moved.position;
                                                movedPosition.x = touch.x;
                                                movedPosition.y = touch.y;
                                                moved.startX = touch.x;
                                                moved.startY = touch.y;
                                                break;
                                        }
                                        if (touchType != 0 && editTool == 7) {
                                                pinTarget++;
                                                addPin(touch.x, touch.y);
                                        }
                                        // touchType is restored, so processShot still sees the
                                        // drag.
                                        touchType = 2;
                                }
                                // A tap on a pin removes it with tool 7 and otherwise cycles its
                                // type 0, 1, 2, 0. A tap on empty space with tool 7, inside x
                                // 0.5..7.5 and y 3..12, adds a pin there.
                                if (touchType == 1) {
                                        loopIndex = 0;
                                        while (loopIndex < pins.size() - 1) {
                                                Puck pin = currentPin = pins.get(loopIndex);
                                                if (!Geometry.pointInCircle(new Circle(pin.position.x, pin.position.y, 0.5F), touch)) {
                                                        loopIndex++;
                                                        continue;
                                                }
                                                if (editTool == 7) {
                                                        pinTarget--;
                                                        removePin(loopIndex);
                                                } else {
                                                        Puck toggled = currentPin;
                                                        if (++toggled.levelType == 3) {
                                                                toggled.levelType = 0;
                                                        }
                                                }
                                                touchType = 0;
                                                break;
                                        }
                                        if (touchType != 0 && editTool == 7) {
                                                float touchX = touch.x;
                                                if (touchX > 0.5F) {
                                                        float touchY = touch.y;
                                                        if (touchY > 3.0F && touchX < 7.5F && touchY < 12.0F) {
                                                                pinTarget++;
                                                                addPin(touchX, touchY);
                                                        }
                                                }
                                        }
                                        // touchType is restored even when a pin used the tap, so
                                        // processShot still sees the release.
                                        touchType = 1;
                                }
                        }
                        // Computer opponent picks a target and aims at it
                        float now = elapsed;
                        // The computer aims between 1 and 2 s into its turn (elapsed is reset at
                        // the turn change) and releases after 2 s. aimPhase 3 stops it aiming
                        // twice, and once the shot moves pins pinsMoving ends the branch.
                        if (now > 1.0F && GameData.modeState == 1 && turnSide == 2 && pinsMoving == 0) {
                                anchor.x = 4.0F;
                                anchor.y = 3.0F;
                                if (now < 2.0F && aimPhase == 0) {
                                        // Target is the ring pin with the lowest crowdScore; with
                                        // none in the ring, pin 0.
                                        bestIndex = 0;
                                        bestScore = 100000.0F;
                                        lastIndex = pins.size() - 1;
                                        for (loopIndex = 0; loopIndex < lastIndex; loopIndex++) {
                                                if ((currentPin = pins.get(loopIndex)).collidesWith(ring)) {
                                                        float score = crowdScore(currentPin);
                                                        candidateScore = score;
                                                        if (score < bestScore) {
                                                                bestScore = score;
                                                                bestIndex = loopIndex;
                                                        }
                                                }
                                        }
                                        // The aim point is the chosen pin shifted in x by
                                        // aimOffsetFor. The shooter goes where the line from the
                                        // anchor (4, 3) through that point crosses y -0.7: x = 4 +
                                        // slopeX * (y - 3) / slopeY. Aiming at (5, 7) gives slope
                                        // (1, 4) and x = 4 + (-3.7) / 4 = 3.075.
                                        Puck target = pins.get(bestIndex);
                                        currentPin = target;
                                        Vector2 targetPosition = target.position;
                                        touch.y = targetPosition.y;
                                        touch.x = targetPosition.x + aimOffsetFor(target);
                                        Vector2 aimVec = touch.copy().sub(anchor);
                                        touch.y = -0.7F;
                                        float slopeY = aimVec.y;
                                        if (slopeY != 0.0F) {
                                                float cross = anchor.x * slopeY;
                                                float slopeX = aimVec.x;
                                                touch.x = (cross - anchor.y * slopeX + slopeX * -0.7F) / slopeY;
                                        } else {
                                                touch.x = anchor.x;
                                        }
                                        float firstX = touch.x;
                                        // If x falls outside -0.5..8.5, the crossing is retried at
                                        // y near -2, then near -1, then near 0; a random 0..0.1 is
                                        // added each time.
                                        if (firstX < -0.5F || firstX > 8.5F) {
                                                float retryY = touch.y = random.nextFloat() * 0.1F - 2.0F;
                                                float retrySlopeY = aimVec.y;
                                                if (retrySlopeY != 0.0F) {
                                                        float cross = anchor.x * retrySlopeY;
                                                        float slopeX = aimVec.x;
                                                        touch.x = (cross - anchor.y * slopeX + slopeX * retryY) / retrySlopeY;
                                                } else {
                                                        touch.x = anchor.x;
                                                }
                                        }
                                        float secondX = touch.x;
                                        if (secondX < -0.5F || secondX > 8.5F) {
                                                float retryY = touch.y = random.nextFloat() * 0.1F - 1.0F;
                                                float retrySlopeY = aimVec.y;
                                                if (retrySlopeY != 0.0F) {
                                                        float cross = anchor.x * retrySlopeY;
                                                        float slopeX = aimVec.x;
                                                        touch.x = (cross - anchor.y * slopeX + slopeX * retryY) / retrySlopeY;
                                                } else {
                                                        touch.x = anchor.x;
                                                }
                                        }
                                        float thirdX = touch.x;
                                        if (thirdX < -0.5F || thirdX > 8.5F) {
                                                float retryY = touch.y = random.nextFloat() * 0.1F;
                                                float retrySlopeY = aimVec.y;
                                                if (retrySlopeY != 0.0F) {
                                                        float cross = anchor.x * retrySlopeY;
                                                        float slopeX = aimVec.x;
                                                        touch.x = (cross - anchor.y * slopeX + slopeX * retryY) / retrySlopeY;
                                                } else {
                                                        touch.x = anchor.x;
                                                }
                                        }
                                        aimPhase = 3;
                                        // The shooter is placed on the aim point and the guide
                                        // drawn from the anchor.
                                        pins.get(pins.size() - 1).setPosition(touch.x, touch.y);
                                        renderer.setLine(anchor.x, anchor.y, touch.x, touch.y, 7, 0.0F);
                                        renderer.show();
                                        angleHold = pins.get(pins.size() - 1).position.copy().sub(new Vector2(4.0F, 3.5F)).angle() + 90.0F;
                                        // Puts the shooting line through the target pin;
                                        // currentPin still holds it, since aimOffsetFor and crowdScore
                                        // only touch probePin.
                                        pins.get(pins.size() - 1).limit = currentPin.position.y - 3.0F;
                                        // No touch this frame, so processShot only refreshes
                                        // grabZone.
                                        touchType = 0;
                                } else if (now > 2.0F) {
                                        aimPhase = 0;
                                        // Releasing at the shooter's own centre lies inside
                                        // grabZone, 0.82 in from its corner, so processShot's
                                        // release test passes.
                                        touch.x = pins.get(pins.size() - 1).position.x;
                                        touch.y = pins.get(pins.size() - 1).position.y;
                                        touchType = 1;
                                }
                        }
                        // With replayMode 0 in modes 3 and 4, on side 2's turn, the other side's
                        // aim is mirrored from savedBaseline, homeX/homeY, savedDragX/Y and
                        // savedAngle. At the home position (4, 3) no guide is drawn.
                        if (replayMode == 0) {
                                int mode = GameData.modeState;
                                if ((mode == 3 || mode == 4) && turnSide == 2 && exitFlag == 0) {
                                        pins.get(pins.size() - 1).limit = savedBaseline;
                                        pins.get(pins.size() - 1).setPosition(homeX, homeY);
                                        angleHold = savedAngle;
                                        dragAnchor.x = savedDragX;
                                        dragAnchor.y = savedDragY;
                                        // The guide uses the same formula as processShot, with
                                        // homeX/homeY in place of the touch.
                                        if (homeX != 4.0F || homeY != 3.0F) {
                                                if (GameData.hintsEnabled) {
                                                        pivotPoint.x = savedDragX;
                                                        pivotPoint.y = savedDragY;
                                                        anchorPoint.x = homeX;
                                                        anchorPoint.y = homeY;
                                                        guideAngle = pivotPoint.sub(anchorPoint).angle();
                                                        guideLength = (savedBaseline + 3.0F - dragAnchor.y)
                                                                        / MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                                        renderer.setLine(dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS),
                                                                        dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS), homeX, homeY, 24, 0.0F);
                                                        guideEnd.x = dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS);
                                                        guideEnd.y = dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                                        guideStart.x = homeX;
                                                        guideStart.y = homeY;
                                                } else {
                                                        pivotPoint.x = savedDragX;
                                                        pivotPoint.y = savedDragY;
                                                        anchorPoint.x = homeX;
                                                        anchorPoint.y = homeY;
                                                        guideAngle = pivotPoint.sub(anchorPoint).angle();
                                                        guideLength = (5.2F - dragAnchor.y) / MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                                        renderer.setLine(dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS),
                                                                        dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS), homeX, homeY, 24, 0.0F);
                                                }
                                                renderer.show();
                                        }
                                }
                        }
                        // With replayMode 1, the other side's shot is replayed. The first frame
                        // places the shooter at dragX/dragY with the anchor at dragStartX/Y and
                        // the line at dragTop. Once elapsed passes 2 s, the release is fed to
                        // processShot from dragAnchor.
                        if (replayMode == 1) {
                                int mode = GameData.modeState;
                                if ((mode == 3 || mode == 4) && turnSide == 2 && pinsMoving == 0 && exitFlag == 0) {
                                        // Keeps the drag-event throttle clear while the replay
                                        // runs.
                                        lastTriggerTime = 0.0F;
                                        anchor.x = 4.0F;
                                        anchor.y = 3.0F;
                                        if (aimPhase == 0) {
                                                touch.x = dragX;
                                                touch.y = dragY;
                                                dragAnchor.x = dragStartX;
                                                dragAnchor.y = dragStartY;
                                                anchor.x = dragStartX;
                                                anchor.y = dragStartY;
                                                pins.get(pins.size() - 1).setPosition(touch.x, touch.y);
                                                if (GameData.hintsEnabled) {
                                                        pivotPoint.x = dragAnchor.x;
                                                        pivotPoint.y = dragAnchor.y;
                                                        anchorPoint.x = dragX;
                                                        anchorPoint.y = dragY;
                                                        guideAngle = pivotPoint.sub(anchorPoint).angle();
                                                        guideLength = (dragTop + 3.0F - dragAnchor.y)
                                                                        / MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                                        renderer.setLine(dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS),
                                                                        dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS), dragX, dragY, 24, 0.0F);
                                                        guideEnd.x = dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS);
                                                        guideEnd.y = dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                                        guideStart.x = dragX;
                                                        guideStart.y = dragY;
                                                } else {
                                                        pivotPoint.x = dragAnchor.x;
                                                        pivotPoint.y = dragAnchor.y;
                                                        anchorPoint.x = dragX;
                                                        anchorPoint.y = dragY;
                                                        guideAngle = pivotPoint.sub(anchorPoint).angle();
                                                        guideLength = (5.2F - dragAnchor.y) / MathUtil.sin(guideAngle * Vector2.TO_RADIANS);
                                                        renderer.setLine(dragAnchor.x + guideLength * MathUtil.cos(guideAngle * Vector2.TO_RADIANS),
                                                                        dragAnchor.y + guideLength * MathUtil.sin(guideAngle * Vector2.TO_RADIANS), dragX, dragY, 24, 0.0F);
                                                }
                                                renderer.show();
                                                pins.get(pins.size() - 1).limit = dragTop;
                                                // aimPhase 1 stops the aim from being placed again
                                                // before the release.
                                                aimPhase = 1;
                                        } else if (elapsed > 2.0F) {
                                                aimPhase = 0;
                                                anchor.x = dragAnchor.x;
                                                anchor.y = dragAnchor.y;
                                                touch.x = pins.get(pins.size() - 1).position.x;
                                                touch.y = pins.get(pins.size() - 1).position.y;
                                                // canPress is set after updateButtons has run, so
                                                // buttons accept a tap from the next frame.
                                                canPress = Boolean.TRUE;
                                                touchType = 1;
                                        }
                                }
                        }
                        renderer.update(0.017F);
                        processShot(0.017F, anchor, touch, touchType);
                        // bestIndex counts pins outside the ring, shooter excluded. Any pin still
                        // moving marks the shot as running (pinsMoving 1); velocity is read before
                        // pin.update.
                        bestIndex = 0;
                        // The bound includes the shooter, which the index test leaves out of the
                        // count.
                        lastIndex = pins.size();
                        int settled = 1;
                        for (loopIndex = 0; loopIndex < lastIndex; loopIndex++) {
                                if (!(currentPin = pins.get(loopIndex)).collidesWith(ring) && loopIndex != pins.size() - 1) {
                                        bestIndex++;
                                }
                                Puck pin = currentPin;
                                Vector2 velocity = pin.velocity;
                                if (velocity.x != 0.0F || velocity.y != 0.0F) {
                                        pinsMoving = 1;
                                        settled = 0;
                                }
                                pin.update(0.017F);
                        }
                        // All pins came to rest after a shot
                        if (settled == 1 && pinsMoving == 1 && stage == 0) {
                                // With tutorialMode off, the line snaps to a pin and speedFactor
                                // ramps up again from 0.
                                if (!GameData.tutorialMode) {
                                        snapPin();
                                        speedDirection = 1;
                                        speedFactor = 0.0F;
                                }
                                slingshotA.running = 1;
                                pinsMoving = 0;
                                // The shooter goes back to exactly (4, 3), which updateState's
                                // mode-3 rest test relies on.
                                pins.get(pins.size() - 1).setPosition(4.0F, 3.0F);
                                int outside = bestIndex;
                                int passedBefore = passedCount;
                                if (outside > passedBefore) {
                                        int mode = GameData.modeState;
                                        if (mode < 3) {
                                                if (mode != 0) {
                                                        // Share of the remaining pins knocked out by this shot
                                                        int percent = (outside - passedBefore) * 100 / (pins.size() - 1 - passedBefore);
                                                        int gained = bestIndex - passedBefore;
                                                        if (gained < 4 || percent <= 20) {
                                                                if (gained >= 3 && percent > 15 || gained >= 2 && percent > 20) {
                                                                        actions.onWin();
                                                                }
                                                        } else {
                                                                actions.onBonus();
                                                        }
                                                } else if (outside - passedBefore < 3) {
                                                        if (outside - passedBefore >= 2) {
                                                                actions.onWin();
                                                        } else if (outside == 1 && levelIndex == 1) {
                                                                if (GameData.tutorialMode) {
                                                                        GameLevelScreen.menuOpen = 3;
                                                                }
                                                                actions.onWin();
                                                        }
                                                } else {
                                                        actions.onBonus();
                                                }
                                        }
                                }
                                if (bestIndex > passedCount) {
                                        passedCount = bestIndex;
                                }
                                int passedNow = passedCount;
                                int hitsBefore = hits;
                                int missesBefore = misses;
                                // New outs are credited to the shooter: hits 3, misses 2 and 8 out
                                // on side 1 make hits 6.
                                if (passedNow > hitsBefore + missesBefore) {
                                        int shooterSide = turnSide;
                                        if (shooterSide == 1) {
                                                hits = passedNow - missesBefore;
                                        }
                                        if (shooterSide == 2) {
                                                misses = passedNow - hits;
                                        }
                                }
                                // Side 1 hands over to side 2 and restarts elapsed for its timing.
                                // Side 2 hands back in modes 0 to 2; in modes 3 and 4 it raises
                                // exitFlag.
                                if (turnSide == 1) {
                                        int mode = GameData.modeState;
                                        if (mode == 3 || mode == 4) {
                                                pendingTrigger = 6;
                                        }
                                        turnSide = 2;
                                        elapsed = 0.0F;
                                } else {
                                        int mode = GameData.modeState;
                                        if (mode != 3 && mode != 4) {
                                                turnSide = 1;
                                        } else {
                                                exitFlag = 1;
                                        }
                                }
                                if (GameData.tutorialMode && passedNow > 1 && slingshotA.hitCount == 1 && !hasPinAhead()) {
                                        slingshotA.hitCount = 0;
                                        Puck shooter = currentPin = pins.get(pins.size() - 1);
                                        BouncingBody sling = slingshotA;
                                        float line = shooter.limit;
                                        sling.setBounds(7.0F, line + 3.0F + 1.6F, 7.0F, line + 3.0F - 2.3F, 0, 0.0F, 1.2F);
                                        Vector2 slingPosition = slingshotA.position;
                                        slingPosition.y = currentPin.limit + 3.0F - 0.5F;
                                        slingPosition.x = 7.0F;
                                }
                        }
                        // Overlaps are separated after pins have moved this frame.
                        resolveOverlaps();
                        if (exitFlag == 1) {
                                List<Puck> saved = savedPins;
                                if (saved != null) {
                                        turnSide = 1;
                                        pins = saved;
                                        hits = savedHits;
                                        misses = savedMisses;
                                        savedPins = null;
                                        exitFlag = 0;
                                }
                        }
                        int mode = GameData.modeState;
                        // In modes 3 and 4 the end test waits for pins at rest and no pending
                        // exit.
                        if (mode != 3 && mode != 4 || pinsMoving == 0 && exitFlag == 0) {
                                updateState();
                        }
                        return;
                }
                // End screen. The first frame fires onLose and launches rankPanel; after that, any
                // raw touch leaves the scene.
                if (rankPanel.state == 0) {
                        actions.onLose();
                        rankPanel.launchFromSide(5.5F, 1.5F, 0);
                } else {
                        rankPanel.update(0.017F);
                        if (rankPanel.released == 1) {
                                slingshotB.hitCount = 1;
                                slingshotB.update(0.017F);
                        }
                        if (rawTouchType >= 1) {
                                GameScene.current.returnToMenu();
                        }
                }
        }

        /**
         * Runs the end-of-round effects. The endEffectsStarted block runs once. It sets state (1
         * for stage 1 or 3, 2 otherwise) and stops the music. It resets elapsed so the 4 s effect
         * window and the burst times count from the end. It calls clear on a win and onLose
         * otherwise.
         */
        public void updateRoundEnd(float dt) {
                // slingshotB bounces while any end panel reports released.
                if (matchWonPanel.released == 1 || matchLostPanel.released == 1 || cpuWonPanel.released == 1
                                || levelWonPanel.released == 1 || levelLostPanel.released == 1) {
                        slingshotB.hitCount = 1;
                        slingshotB.update(dt);
                }
                // actionState marks a win only for the first 0.5 s after the end.
                if (elapsed > 0.5f && actionState == 1) {
                        actionState = 0;
                }
                if (endEffectsStarted == 0 && stage != 0) {
                        // Stages 1 and 3 count as state 1, stage 2 as state 2.
                        if (stage == 1 || stage == 3) {
                        	state = 1;
                    	} else {
                        	state = 2;
                    	}
                    	if (GameData.musicEnabled && GameAssets.music.isPlaying()) {
                        	GameAssets.music.stop();
                    	}
                    	endEffectsStarted = 1;
                    	// Restarting elapsed times the panels and bursts from the round end.
                    	elapsed = 0.0f;
                    	// Win test: mode 0 or timed mode 2 with stage 1, untimed mode 2 always,
                    	// and modes 1, 3 and 4 with outcome 1.
                    	if ((GameData.modeState == 0 && stage == 1)
                                    || (GameData.modeState == 1 && outcome == 1)
                                    || (GameData.modeState == 2 && GameData.timedMode == 0)
                                    || (GameData.modeState == 2 && stage == 1 && GameData.timedMode == 1)
                                    || (GameData.modeState >= 3 && outcome == 1)) {
                            actionState = 1;
                            actions.clear();
                    	} else {
                            actions.onLose();
                    	}
                    	if (GameData.modeState == 0 || (GameData.modeState == 2 && GameData.timedMode == 1)) {
                            if (stage == 1) {
                                   levelWonPanel.launchFromSide(5.5f, 1.4f, 0);
                            } else {
                                levelLostPanel.launchFromSide(5.5f, 1.5f, 0);
                                }
                        } else {
                            // Mode 0, and mode 2 with timedMode 1, use levelWonPanel or levelLostPanel
                            // by stage. Other modes use matchWonPanel on outcome 1, otherwise
                            // cpuWonPanel in mode 1 and matchLostPanel elsewhere.
                            Launcher endPanel = outcome == 1 ? matchWonPanel
                                    : GameData.modeState == 1 ? cpuWonPanel : matchLostPanel;
                            endPanel.launchFromSide(5.5f, 1.5f, 0);
                        }
                    	// Marbles count from zero for this round's bursts.
                    	marblesWon = 0;
                }
                // The same win test gates the bursts: A at 0.5 s, B at 1.5 s and C at 2.5 s, at
                // most one per frame. B needs shotCount at most shotThresholds[levelIndex] + 4,
                // and C needs it below that value. With a value of 3, 7 shots still earn B and 2
                // shots earn C.
                if (stage != 0 && elapsed < 4.0f) {
                        // The same panel chosen at launch is picked again so it keeps animating.
                        Launcher endPanel;
                        if (GameData.modeState == 0 || (GameData.modeState == 2 && GameData.timedMode == 1)) {
                            if (stage == 1) {
                                endPanel = levelWonPanel;
                            } else {
                                endPanel = levelLostPanel;
                            }
                        } else {
                            endPanel = outcome == 1 ? matchWonPanel
                                    : GameData.modeState == 1 ? cpuWonPanel : matchLostPanel;
                        }
                	endPanel.update(dt);
                	if ((GameData.modeState == 0 && stage == 1)
                                || (GameData.modeState == 1 && outcome == 1)
                                || (GameData.modeState == 2 && stage == 1 && GameData.timedMode == 1)
                                || (GameData.modeState == 2 && GameData.timedMode == 0)
                                || (GameData.modeState >= 3 && outcome == 1)) {
                        // All three bursts are updated each frame, started or not.
                        burstA.update(dt);
                        burstB.update(dt);
                        burstC.update(dt);
                        if (elapsed > 0.5f && bonusA == 0) {
                         	actions.onLaunch();
                            burstA.start(new Vector2(2.0f, 0.0f), 7.0f, 4.0f);
                        	bonusA = 1;
                            // In mode 0, each burst adds 1 to marblesWon when challengeMode is set,
                            // otherwise hits + misses + 1. It only adds while marblesWon is under
                            // GameScene.lastWinnings.
                            if (marblesWon < GameScene.lastWinnings && GameData.modeState == 0) {
                            	// With 5 hits and 3 misses each burst adds 9. The last add can
                            	// pass lastWinnings: with 9 per burst and lastWinnings 10, two
                            	// bursts reach 18.
                            	marblesWon += GameData.challengeMode != 0 ? 1 : hits + misses + 1;
                        	}
                    	} else if (elapsed > 1.5f && bonusB == 0 && shotCount <= GameData.shotThresholds[levelIndex] + 4) {
                            actions.onLaunch();
                            burstB.start(new Vector2(6.0f, 0.0f), 7.0f, 4.0f);
                            bonusB = 1;
                            if (marblesWon < GameScene.lastWinnings && GameData.modeState == 0) {
                            	marblesWon += GameData.challengeMode != 0 ? 1 : hits + misses + 1;
                            }
                        } else if (elapsed > 2.5f && bonusC == 0 && shotCount < GameData.shotThresholds[levelIndex]) {
                            actions.onLaunch();
                            burstC.start(new Vector2(4.0f, 0.0f), 7.0f, 4.0f);
                            bonusC = 1;
                            if (marblesWon < GameScene.lastWinnings && GameData.modeState == 0) {
                            	marblesWon += GameData.challengeMode != 0 ? 1 : hits + misses + 1;
                            }
                        }
                     }
                }
        }

        /**
         * A code 1..6 left in pendingAction is replayed: the matching callback runs and flashSpring
         * restarts at frame code - 1. A tap (touchType 1) while canPress is true checks the six
         * buttonZones in order and runs the same callback. It records the code in chosenAction,
         * raises pendingTrigger 5 and clears canPress, so only one tap counts until canPress is
         * set again.
         */
        public void updateButtons(int touchType, Vector2 touch, float dt) {
                this.flashSpring.update(dt);
                // A code outside 1..6 runs no callback but still restarts flashSpring at frame
                // code - 1.
                if (pendingAction != 0) {
                        switch (pendingAction) {
                                case 1:
                                        actions.onWin();
                                        break;
                                case 2:
                                        actions.onBounce();
                                        break;
                                case 3:
                                        actions.onMiss();
                                        break;
                                case 4:
                                        actions.onReset();
                                        break;
                                case 5:
                                        actions.onHit();
                                        break;
                                case 6:
                                        actions.onBonus();
                                        break;
                        }
                        this.flashSpring.configure(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1);
                        this.flashSpring.frame = pendingAction - 1;
                        pendingAction = 0;
                }
                if (touchType == 1 && canPress) {
                        int hit = -1;
                        // Zones are tested in order and the first hit wins.
                        if (Geometry.pointInRect(buttonZones[0], touch)) {
                                actions.onWin();
                                hit = 1;
                        } else if (Geometry.pointInRect(buttonZones[1], touch)) {
                                actions.onBounce();
                                hit = 2;
                        } else if (Geometry.pointInRect(buttonZones[2], touch)) {
                                actions.onMiss();
                                hit = 3;
                        } else if (Geometry.pointInRect(buttonZones[3], touch)) {
                                actions.onReset();
                                hit = 4;
                        } else if (Geometry.pointInRect(buttonZones[4], touch)) {
                                actions.onHit();
                                hit = 5;
                        } else if (Geometry.pointInRect(buttonZones[5], touch)) {
                                actions.onBonus();
                                hit = 6;
                        }
                        if (hit != -1) {
                                canPress = Boolean.FALSE;
                                chosenAction = hit;
                                pendingTrigger = 5;
                        }
                }
        }

        /**
         * Listener for round events: buttons and pendingAction codes 1..6 map to onWin, onBounce,
         * onMiss, onReset, onHit and onBonus; strong shots call onWin or onBonus, and round ends
         * call clear or onLose.
         */
        public interface PinActions
        {
                /**
                 * Called as each end-of-round burst starts.
                 */
                void onLaunch();

                /**
                 * Called for button code 4.
                 */
                void onReset();

                /**
                 * Called for button code 5.
                 */
                void onHit();

                /**
                 * Called once when a round ends in a win.
                 */
                void clear();

                /**
                 * Called for button code 3.
                 */
                void onMiss();

                /**
                 * Called for button code 2.
                 */
                void onBounce();

                /**
                 * Called for button code 6 and for a shot that knocks out many pins.
                 */
                void onBonus();

                /**
                 * Called for button code 1 and for a good shot.
                 */
                void onWin();

                /**
                 * Called once when a round ends in a loss, and on the first end-screen frame.
                 */
                void onLose();
        }
}
