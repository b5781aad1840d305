/*
 * Runs a game as a state machine of numbered modes, with static state shared across menus,
 * loading, music and an intro sequence. keyEvent sends keys to the overlay dialog when one is
 * open, and otherwise to the handler for currentMode. switchMode and openMenu only queue a change.
 * Each step applies the change through applyNextMode, which runs the staged loaders for a reset
 * switch, then through activatePendingMenu, and only after that advances the current mode by the
 * elapsed time. Loaders report progress through checkpoint, which paint shows as a bar in modes 0
 * and 13, and they abort while input is blocked so a later step retries them. Settings persist in
 * the record "s".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field except lastSwitchTime is static, so the game, menu and intro state live in the
 * class, and the static helpers change it without an instance.
 */
public class DCWind extends GameMidlet {
   /**
    * Mode queued by switchMode and applied by applyNextMode, which sets it to -1 once the switch
    * is done. It starts at 0, and applying 0 just makes currentMode 0.
    */
   private static int nextMode;
   /**
    * Mode that keyEvent, step and paint dispatch on. It becomes 0 during a reset switch, so paint
    * draws the loading bar and keyEvent drops every key until the loader finishes.
    */
   private static int currentMode;
   /**
    * Mode that was left for a pause menu. Action 107 resumes it, action 108 restarts it, and
    * button 13 uses it to pick a confirmation menu.
    */
   private static int subMode;
   /**
    * Milliseconds collected by step until a tick of at least 30 ms is ready.
    */
   private static int inputAccum;
   /**
    * Holds action 100 or 101, whichever started mode 13. Both loadLanguage and the mode 13 case in
    * step read it.
    */
   private static int pendingChoice;
   private long lastSwitchTime = 0L;
   /**
    * Duration in ms of each path segment in intro phase 4. The seven segments add up to 20300 ms.
    */
   private static final int[] SEGMENT_LENGTHS = new int[] {3300, 2200, 2800, 2200, 1800, 2200, 5800};
   /**
    * Flat x,y pairs for the intro map path, read from the staffAnim record in loadIntro.
    */
   private static int[] pathPoints;
   /**
    * Index of the path segment being walked in intro phase 4, in the range
    * 0..SEGMENT_LENGTHS.length - 1 whenever drawMap reads it.
    */
   private static int segmentIndex;
   /**
    * Milliseconds spent in the current segment, from 0 up to a little past its SEGMENT_LENGTHS
    * entry.
    */
   private static int segmentProgress;
   /**
    * Menu slots, 29 of them, filled by initMenuTables and initGameMenus. Slot 10 holds the overlay
    * dialog that showOverlay builds.
    */
   public static Menu[] menus;
   /**
    * Return target for each menu when button 5 is pressed. Slot 23 is reused as the menu that mode
    * 9 goes back to.
    */
   public static int[] parentMenus;
   /**
    * Menu queued by openMenu, with -1 meaning none. activatePendingMenu makes it current on the
    * next step.
    */
   private static int pendingMenu;
   private static int currentMenu;
   /**
    * Time in ms passed to revealLines. updateIntro adds to it, every phase change sets it back to
    * 0, and revealLines may jump it forward to the start of the next line slot.
    */
   private static int scroll;
   /**
    * Milliseconds spent in intro phase 0. It drives the scene scroll in drawIntro and the 6000 ms
    * minimum for the phase.
    */
   private static int introTime;
   private static int introPhase;
   /**
    * Star positions, 15 of them, picked once in loadIntro inside the upper half of the screen and
    * drawn into the prerendered scene.
    */
   private static int[] starX;
   private static int[] starY;
   private static String[] storyLines;
   private static String[] introLines;
   private static String finalLine;
   private static String[] epilogueLines;
   private static String[] creditLines;
   private static String[] endingLines;
   /**
    * Set by key 14 in mode 10. updateIntro clears it each time it uses it to end a phase.
    */
   private static boolean skipRequested;
   private static Animation introAnim;
   private static Animation epilogueAnim;
   private static Animation titleAnim;
   private static Animation staffAnim;
   /**
    * Written by revealLines during paint and read by updateIntro, so intro phases that wait on
    * text advance only after a paint has drawn that text to its end.
    */
   public static boolean linesDone;
   /**
    * images[0] is shown in mode 2 and images[1] in mode 3. updateTitle clears each one once its
    * screen is over.
    */
   private static Image[] images;
   /**
    * When true, a reset switch to mode 1 rebuilds the background and game menus instead of running
    * the full loadGame.
    */
   private static boolean needsReload;
   /**
    * Set by pauseGame and cleared by event 1. While it is set, step does nothing, keyEvent drops
    * keys and checkpoint makes loaders abort.
    */
   private static boolean inputBlocked;
   public static Animation gliderAnim;
   public static Animation gustAnim;
   public static Animation cloudAnim;
   /**
    * One-shot guard for the start of mode 3 in updateTitle.
    */
   private static boolean titleStarted = false;
   private static TipsScreen tips;
   /**
    * Milliseconds spent in mode 2 or 3. A key press sets it to 3000, which meets the 3000 ms test
    * at once.
    */
   private static int waitTimer;
   /**
    * Language row last seen highlighted in menu 0. selectionChanged tells handleMenuResult to
    * relabel command 0 when the highlight moves.
    */
   private static int selectedIndex;
   private static boolean selectionChanged;
   /**
    * Language table from Platform.languages(). Entry [i][0] labels the menu rows and entry [i][1]
    * becomes the label of command 0.
    */
   private static String[][] languages;
   /**
    * Last value applied by playMusic. -1 means silence, or that the next value must be applied.
    */
   private static int lastMusic = -1;
   private static boolean musicAllowed = true;
   /**
    * [0] is the loading progress in percent that drawLoading shows, and it is also the 50
    * threshold in modes 2 and 3. [1] becomes nonzero once a language is known, which sends startup
    * to menu 1 instead of 0. [2] is set by action 106.
    */
   private static int[] menuState = new int[3];
   /**
    * True while the dialog in menus[10] is shown over the current mode. It takes the keys, and
    * step holds most modes while it is open.
    */
   private static boolean overlayActive;
   /**
    * Remembers that an overlay was open when the game paused, so applyNextMode can reopen it on
    * resume.
    */
   private static boolean overlayResume;
   /**
    * Set by action 107 and consumed by applyNextMode for the playable modes, so a resumed mode
    * keeps its state instead of restarting.
    */
   private static boolean returning;
   /**
    * Set by setOverlayText. While an overlay is open, it lets mode 11 keep running.
    */
   private static boolean skipWait;
   private static boolean waitStarted;
   /**
    * Persisted in settings. Once set, it changes the first row of menu 2 to action 11.
    */
   private static boolean trainingAsked;
   /**
    * Set to 2 when a menu appears or the game pauses, and reduced by 1 each tick. Keys are ignored
    * while it is positive.
    */
   private static int cooldown;

   /**
    * Keys are handled only outside mode 0, so nothing reacts during a reset load.
    */
   public final void keyEvent(int key, int type) {
      if(currentMode != 0) {
         // A menu that just appeared ignores keys for two ticks, and a paused game ignores them
         // until event 1.
         if(cooldown > 0 || inputBlocked || System.currentTimeMillis() - this.lastSwitchTime < 0L) {
            return;
         }

         int action = Platform.keyAction(key);
         if(overlayActive) {
            // Menu.slide is zeroed whenever the overlay or a menu opens, so keys are dropped until
            // it reaches 256.
            if(Menu.slide < 256) {
               return;
            }

            // While the overlay is open it takes every key, and the current mode gets keys only
            // after it closes.
            menus[10].keyEvent(key, type);
            // Closing the overlay also clears overlayResume, so a later pause does not bring it
            // back.
            if(type == 0 && action == Canvas.KEY_NUM5 || type == 3 && key == 1) {
               overlayActive = false;
               overlayResume = false;
            }

            // Either module can ask for any key press to close the overlay, not only the confirm
            // key or key 1.
            if(type == 0 && (JourneyMap.anyKeyCloses || Flight.anyKeyCloses)) {
               overlayActive = false;
               overlayResume = false;
            }

            // The soft keys of both modules are shown again after each overlay key, so closing the
            // overlay restores the mode's own soft keys.
            JourneyMap.showSoftKeys();
            Flight.showSoftKeys();
            if(overlayActive) {
               return;
            }
         }

         // Each mode gets its own key handler. Modes 5, 11 and 12 share Flight, and modes 6 and 13
         // ignore keys.
         switch(currentMode) {
         case 1:
            menus[currentMenu].keyEvent(key, type);
            // Only a change of highlight in menu 0 is flagged here. handleMenuResult applies it on
            // the next step.
            if(currentMenu == 0 && selectedIndex != menus[currentMenu].selected) {
               selectionChanged = true;
            }

            return;
         case 2:
         case 3:
            // Pressing or repeating a key skips the rest of the 3000 ms wait in modes 2 and 3.
            if(type == 0 || type == 3) {
               waitTimer = 3000;
            }

            return;
         case 4:
            JourneyMap.keyEvent(key, type);
            return;
         case 5:
         case 11:
         case 12:
            Flight.keyEvent(key, type);
            return;
         case 7:
            tips.keyEvent(key, type);
            return;
         case 8:
            CreditsScreen.keyEvent(key, type);
            return;
         case 9:
            Ranking.keyEvent(key, type);
            return;
         case 10:
            // Key 14 asks updateIntro to end the current intro phase early.
            if(key == 14) {
               skipRequested = true;
            }
         default:
         }
      }
   }

   /**
    * Clears every Flight.stagesWon flag and saves settings.
    */
   private static void resetProgress() {
      JourneyMap.newJourney();
      JourneyMap.saveProgress();

      for(int index = 0; index < Flight.stagesWon.length; ++index) {
         Flight.stagesWon[index] = false;
      }

      saveSettings();
   }

   /**
    * Lifecycle event. Event 2 loads settings and opens menu 0 only when neither a stored second
    * setting nor Platform.appProperty(7) marks menuState[1]; that can only happen with more than
    * one language, and otherwise menu 1 opens. Event 0 pauses and event 1 lifts the input block.
    */
   public final void event(int event) {
      if(event == 2) {
         loadSettings();
         // The language menu is skipped only when a stored language exists, or when appProperty(7)
         // is present and there is a choice of language.
         if(menuState[1] == 0 && Platform.appProperty(7) != null && Platform.languages().length > 1) {
            menuState[1] = 1;
         }

         // Both branches run a reset switch to mode 1, so loadGame builds the menus before the
         // queued menu is activated.
         if(menuState[1] == 0) {
            switchMode(1, true);
            openMenu(0, true);
         } else {
            switchMode(1, true);
            openMenu(1, true);
         }
      } else if(event == 0) {
         pauseGame();
      } else if(event == 1) {
         inputBlocked = false;
      }

   }

   /**
    * Pause. Blocks input until event 1. An open overlay is closed but remembered in
    * overlayResume. Modes 4, 5, 10, 11 and 12 record themselves in subMode and switch to their
    * pause menu (4 or 19) without reset, so action 107 can return with their state intact. Modes
    * 0, 2, 3, 7, 8, 9 and 13, and menus 0 and 1, stay where they are.
    */
   private static void pauseGame() {
      // The two-tick cooldown also covers the first key after input is unblocked.
      cooldown = 2;
      if(currentMode == 1) {
         menus[currentMenu].restartSlide();
      } else if(currentMode == 7) {
         // Tips gets key 2 as type 0 and then type 1.
         tips.keyEvent(2, 0);
         tips.keyEvent(2, 1);
      } else if(overlayActive) {
         menus[10].restartSlide();
      }

      // With lastMusic at -1, the first non-silent playMusic after the pause restarts the sound
      // even if it is the same value as before.
      lastMusic = -1;
      inputBlocked = true;
      if(overlayActive || overlayResume) {
         overlayActive = false;
         overlayResume = true;
      }

      // Modes in this list, and the first two menus, are paused only by blocking input and saving
      // overlay state. They do not move to a pause menu.
      if(currentMode != 8 && currentMode != 9 && currentMode != 7 && currentMode != 2 && currentMode != 3 && currentMode != 0 && currentMode != 13) {
         if(currentMode == 1) {
            if(currentMenu == 0) {
               return;
            }

            if(currentMenu == 1) {
               return;
            }
         }

         // With musicAllowed false, the next playMusic() call skips its change of music once.
         musicAllowed = false;
         // switchMode only queues mode 1, so currentMode still holds the paused mode for the
         // checks below, and subMode records it.
         if(currentMode != 1) {
            switchMode(1, false);
         }

         if(currentMode == 4) {
            subMode = 4;
            openMenu(4, true);
            JourneyMap.systemPaused = true;
            JourneyMap.pausedStage = JourneyMap.nextStage;
         } else if(currentMode == 5) {
            subMode = 5;
            openMenu(19, true);
            // Flight.pauseCounted makes JourneyMap.pauseCount count only the first such pause.
            if(!Flight.pauseCounted) {
               Flight.pauseCounted = true;
               ++JourneyMap.pauseCount;
            }
         } else if(currentMode == 10) {
            subMode = 10;
            openMenu(4, true);
         } else if(currentMode == 11) {
            subMode = 11;
            openMenu(19, true);
         } else if(currentMode == 12) {
            subMode = 12;
            openMenu(19, true);
         } else if(currentMode == 1) {
            playMusic(-1);
         } else {
            // Any other mode, such as 6, falls back to the main menu 2.
            openMenu(2, true);
         }
      }

   }

   /**
    * A single language entry whose label is text 6, used when the platform offers no table.
    */
   public final String[][] defaultLanguages() {
      return new String[][]{{Platform.text(6)}};
   }

   public final String formatNumber(int value) {
      // Formats as plain decimal digits with no grouping.
      return "" + value;
   }

   /**
    * Changes the music only when the value differs from the last one and no suppression is pending.
    * -1 calls Platform.stopSound() instead. musicAllowed is always re-armed; pauseGame resets
    * lastMusic to -1 so the next value is applied.
    */
   public static final void playMusic(int music) {
      if(musicAllowed && music != lastMusic) {
         if(music == -1) {
            Platform.stopSound();
         } else {
            // Any non-negative value is passed to Platform.playSound with -1 as its second
            // argument.
            Platform.playSound(music, -1);
         }

         lastMusic = music;
      }

      musicAllowed = true;
   }

   /**
    * Picks the music for the current mode and menu. The pause menus 4 and 19 and menu 6 are
    * silent, and menus 0 and 1 keep whatever is playing. Modes 2, 3, 7, 8, 9 and 13 have no case
    * here and leave the music alone.
    */
   public static void updateMusic() {
      if(currentMode == 1) {
         if(currentMenu == 6 || currentMenu == 4 || currentMenu == 19) {
            playMusic(-1);
            return;
         }

         if(currentMenu != 1 && currentMenu != 0) {
            playMusic(65564);
         }
      } else {
         if(currentMode == 4) {
            // Stage 10 of the journey uses its own music.
            if(JourneyMap.nextStage == 10) {
               playMusic(131072);
            } else {
               playMusic(65565);
            }

            return;
         }

         if(currentMode == 5 || currentMode == 11 || currentMode == 12) {
            playMusic(65566);
            return;
         }

         if(currentMode == 10) {
            playMusic(65563);
         }
      }
   }

   /**
    * Ticks are at least 30 ms long. Menus, tips, credits and ranking get the full elapsed time,
    * while game modes get at most 125 ms. For example, after a 400 ms stall elapsed is 400 but
    * step is 125, so the journey and the flights do not skip far ahead.
    */
   public final void step(int delta) {
      if(!inputBlocked) {
         inputAccum += delta;
         if(inputAccum >= 30) {
            int elapsed = inputAccum;
            int step = Math.min(inputAccum, 125);
            inputAccum = 0;
            // applyNextMode ends by calling updateMusic(), which calls playMusic() and so forces
            // musicAllowed to true. Restoring the saved value keeps a suppression set by pauseGame
            // in force until the pause menu is shown.
            boolean savedMusicAllowed = musicAllowed;
            // A false result means a loader aborted at a checkpoint. The tick is then dropped, and
            // nextMode stays queued for the next step.
            if(applyNextMode()) {
               musicAllowed = savedMusicAllowed;
               // cooldown goes down once per tick, so the value 2 blocks keys for two ticks.
               --cooldown;
               activatePendingMenu();
               // A second pass runs before the mode is advanced, so the mode advanced below is the
               // one now current.
               if(applyNextMode()) {
                  activatePendingMenu();
                  // While the overlay is open the game modes are held, with two exceptions. Mode 4
                  // keeps advancing JourneyMap.walkTime by step until it reaches 2000, and the last
                  // step can pass that (1950 + 125 = 2075). Mode 11 keeps running only while
                  // skipWait is set.
                  if(overlayActive) {
                     menus[10].update(elapsed);
                     if(currentMode == 4) {
                        if(JourneyMap.walkTime < 2000) {
                           JourneyMap.walkTime += step;
                           JourneyMap.marker.play(step);
                        }
                     } else if(currentMode == 11 && skipWait) {
                        Flight.step(step);
                     }

                  } else {
                     // A result code from a mode's update selects the next transition. Code 1 is
                     // always pause, and 0 or unknown codes keep the mode running.
                     int result;
                     switch(currentMode) {
                     case 1:
                        handleMenuResult(elapsed);
                        return;
                     case 2:
                        updateWait(step);
                        return;
                     case 3:
                        updateTitle(step);
                        return;
                     // Journey results: 1 pauses into menu 4, 2 starts the next flight stage
                     // carrying the journey score, and 3 reloads the map with a reset.
                     case 4:
                        result = JourneyMap.step(step);
                        switch(result) {
                        case 1:
                           subMode = 4;
                           switchMode(1, false);
                           openMenu(4, true);
                           return;
                        case 2:
                           Flight.setStage(JourneyMap.getNextStage());
                           Flight.setScore(JourneyMap.getScore());
                           switchMode(5, true);
                           return;
                        case 3:
                           switchMode(4, true);
                        }

                        return;
                     case 5:
                        result = Flight.step(step);
                        switch(result) {
                        case 1:
                           subMode = 5;
                           switchMode(1, false);
                           openMenu(19, true);
                           return;
                        case 2:
                           // The flight score is copied back to the map before the reset switch
                           // returns to mode 4.
                           JourneyMap.setScore(Flight.getScore());
                           switchMode(4, true);
                           if(!Flight.lastStageWon) {
                              return;
                           }

                           return;
                        default:
                           return;
                        }
                     case 6:
                        return;
                     case 7:
                        // A result of 1 from tips closes them and goes back to the main menu.
                        if(tips.update(elapsed) == 1) {
                           switchMode(1, needsReload);
                           openMenu(2, false);
                           return;
                        }
                        break;
                     case 8:
                        // Credits results 1 and 2 go back to menu 2, and 3 exits the application.
                        result = CreditsScreen.update(elapsed);
                        switch(result) {
                        case 1:
                        case 2:
                           switchMode(1, false);
                           openMenu(2, false);
                           return;
                        case 3:
                           GameMidlet.getInstance().exiting = true;
                           return;
                        default:
                           return;
                        }
                     case 9:
                        // Ranking goes back to the menu stored in parentMenus[23], which is 2 or
                        // 22 depending on where it was opened from.
                        result = Ranking.update(elapsed);
                        switch(result) {
                        case 1:
                        case 2:
                           switchMode(1, false);
                           openMenu(parentMenus[23], false);
                           return;
                        case 3:
                           GameMidlet.getInstance().exiting = true;
                           return;
                        default:
                           return;
                        }
                     case 10:
                        updateIntro(step);
                        return;
                     case 11:
                        // Mode 11 results: 1 pauses into menu 19, 3 ends the run and shows menu
                        // 22, and 4 restarts mode 11 with a reset.
                        result = Flight.step(step);
                        switch(result) {
                        case 1:
                           subMode = 11;
                           switchMode(1, false);
                           openMenu(19, true);
                           return;
                        case 2:
                        default:
                           return;
                        case 3:
                           // The time of this switch is stored in lastSwitchTime, which keyEvent
                           // compares against.
                           this.lastSwitchTime = System.currentTimeMillis();
                           switchMode(1, needsReload);
                           openMenu(22, true);
                           return;
                        case 4:
                           switchMode(11, true);
                           return;
                        }
                     case 12:
                        // Mode 12 results follow the same codes as mode 11, but result 3 goes to
                        // menu 11 instead of 22.
                        result = Flight.step(step);
                        switch(result) {
                        case 1:
                           subMode = 12;
                           switchMode(1, false);
                           openMenu(19, true);
                           return;
                        case 2:
                        default:
                           return;
                        case 3:
                           switchMode(1, false);
                           openMenu(11, true);
                           return;
                        case 4:
                           switchMode(12, true);
                           return;
                        }
                     case 13:
                        // Mode 13 is current only after loadLanguage has finished. A choice from
                        // menu 0 continues to menu 1, and a choice from menu 7 returns to the
                        // settings menu 6.
                        if(pendingChoice == 100) {
                           switchMode(1, false);
                           openMenu(1, true);
                           return;
                        }

                        switchMode(1, false);
                        openMenu(6, true);
                     default:
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Only queues the mode, which applyNextMode applies on the next step. With reset, currentMode
    * becomes 0 at once, so the loading bar shows and applyNextMode runs the mode's loader from
    * progress 0. Without reset the target mode keeps its loaded state.
    */
   public static final void switchMode(int mode, boolean reset) {
      // Entering mode 4 without an open overlay clears both JourneyMap flags. applyNextMode sets
      // them again when it resumes an overlay.
      if(mode == 4 && !overlayActive) {
         JourneyMap.briefed = false;
         JourneyMap.briefingOpen = false;
      }

      if(reset) {
         currentMode = 0;
         menuState[0] = 0;
         playMusic(-1);
         // A fresh mode 12 gets its lives back, and a fresh mode 11 is prepared by
         // Flight.prepareEndless.
         if(mode == 12) {
            Flight.resetLives();
         } else if(mode == 11) {
            Flight.prepareEndless();
         }
      }

      // Soft keys are cleared here, and the new mode or menu sets its own when it is applied.
      Platform.clearSoftKeys();
      nextMode = mode;
   }

   /**
    * Queues a menu for activation on the next step; -1 means none. With reset, resetSelection() is
    * also called on the target menu if it has been built.
    */
   public static final void openMenu(int menu, boolean reset) {
      pendingMenu = menu;
      // menus is null until the first load, so a menu opened at startup is only queued, and the
      // loader builds it before activation.
      if(pendingMenu != -1 && reset && menus != null && menus[pendingMenu] != null) {
         menus[pendingMenu].resetSelection();
      }

   }

   /**
    * cooldown 2 drops key input for the next two update steps after a menu appears. Menu.slide is
    * zeroed; the overlay key path waits until it reaches 256.
    */
   private static final void activatePendingMenu() {
      if(pendingMenu != -1) {
         cooldown = 2;
         currentMenu = pendingMenu;
         menus[currentMenu].restartSlide();
         menus[currentMenu].showSoftKeys();
         Menu.slide = 0;
         pendingMenu = -1;
         // Music is re-chosen after currentMenu changes, so it follows the menu now shown.
         updateMusic();
      }

   }

   /**
    * Applies a mode queued by switchMode(mode, reset). Loading work runs only when currentMode is
    * 0, which means the switch was requested with reset; without reset the mode keeps its state.
    * Returns false when a loading checkpoint sees input blocked, leaving currentMode and nextMode
    * untouched so the same load is retried.
    */
   private static final boolean applyNextMode() {
      switch(nextMode) {
      case -1:
         // Nothing is queued, and the step goes on as usual.
         return true;
      case 0:
      default:
         break;
      case 1:
         if(currentMode == 0) {
            // A first load or a full restart runs loadGame. With needsReload, only the background
            // and the game menus are rebuilt, with progress shown, and the sound toggles are
            // resynced.
            if(!needsReload) {
               if(!loadGame()) {
                  return false;
               }
            } else {
               Flight.renderBackground();
               if(!initGameMenus(true)) {
                  return false;
               }

               refreshSoundToggles();
               needsReload = false;
            }

            GameMidlet.getInstance().resetClock();
         }
         break;
      case 2:
         // Mode 2 can also be the first mode after a reset, in which case it loads the game
         // itself.
         if(currentMode == 0 && !loadGame()) {
            return false;
         }

         // Both progress and waitTimer restart from 0, so updateWait and updateTitle run their
         // start-up branch before the 3000 ms wait.
         menuState[0] = 0;
         waitTimer = 0;
         GameMidlet.getInstance().resetClock();
         break;
      case 3:
         menuState[0] = 0;
         waitTimer = 0;
         GameMidlet.getInstance().resetClock();
         Platform.clearSoftKeys();
         break;
      case 4:
         // The map is loaded only on a reset switch. Both a fresh load and a resume call
         // JourneyMap.visit(false).
         if(currentMode == 0) {
            if(!JourneyMap.load()) {
               return false;
            }

            JourneyMap.visit(false);
         }

         if(returning) {
            JourneyMap.visit(false);
         }

         // Any step result left over from before is cleared, so the map does not act on it again.
         JourneyMap.clearResult();
         JourneyMap.showSoftKeys();
         GameMidlet.getInstance().resetClock();
         break;
      case 5:
         if(currentMode == 0) {
            // Modes 5, 11 and 12 load and start Flight in variants 0, 2 and 3.
            if(!Flight.load(0)) {
               return false;
            }

            Flight.start(0, false);
         }

         // On a resume, Flight.ready() is skipped only while Flight.state is 5, so the state left
         // at pause time is kept.
         if(!returning || Flight.state != 5) {
            Flight.ready();
         }

         Flight.clearInput();
         Flight.showSoftKeys();
         GameMidlet.getInstance().resetClock();
         break;
      case 7:
         playMusic(-1);
         // Tips open at page 0 on every entry, because they keep no position across visits.
         tips.open(0);
         break;
      case 8:
         playMusic(-1);
         break;
      case 9:
         playMusic(-1);
         break;
      case 10:
         // The intro loads its assets only on a reset switch. A fresh entry rewinds it, and a
         // resume keeps the phase and shows only the skip soft key.
         if(currentMode == 0 && !loadIntro()) {
            return false;
         }

         if(!returning) {
            resetIntro();
         } else {
            Platform.clearSoftKeys();
            Platform.setSoftKey(14, 0);
         }
         break;
      case 11:
         if(currentMode == 0) {
            if(!Flight.load(2)) {
               return false;
            }

            Flight.start(2, false);
         }

         // As for mode 5, but the state is kept only when Flight.state is 6.
         if(!returning || Flight.state != 6) {
            Flight.ready();
         }

         Flight.clearInput();
         Flight.showSoftKeys();
         GameMidlet.getInstance().resetClock();
         break;
      case 12:
         if(currentMode == 0) {
            if(!Flight.load(3)) {
               return false;
            }

            Flight.start(3, false);
         }

         // Unlike modes 5 and 11, mode 12 calls Flight.ready() on every entry, even on a resume.
         Flight.ready();
         Flight.clearInput();
         Flight.showSoftKeys();
         GameMidlet.getInstance().resetClock();
         break;
      case 13:
         if(currentMode == 0) {
            // The language is loaded only on a reset switch, which is the only way
            // handleMenuResult enters mode 13.
            if(!loadLanguage()) {
               return false;
            }

            GameMidlet.getInstance().resetClock();
         }
      }

      // Only the playable modes reopen an overlay. This happens when the switch came from action
      // 107 and an overlay was open at pause time; the JourneyMap flags that switchMode(4, ...)
      // cleared are set again here.
      if(nextMode == 4 || nextMode == 5 || nextMode == 11 || nextMode == 12 || nextMode == 10) {
         if(returning && overlayResume) {
            overlayActive = true;
            Platform.clearSoftKeys();
            Platform.setSoftKey(1, 0);
            JourneyMap.briefed = true;
            JourneyMap.briefingOpen = true;
         }

         returning = false;
         overlayResume = false;
      }

      // currentMode changes only after a loader succeeds, so an aborted load keeps mode 0 and its
      // loading bar on screen.
      currentMode = nextMode;
      // For pause menus 4 and 19 the music is left to activatePendingMenu, which calls
      // updateMusic() once the menu is current.
      if(pendingMenu != 4 && pendingMenu != 19) {
         updateMusic();
      }

      nextMode = -1;
      return true;
   }

   /**
    * Records progress in percent and repaints so the bar moves during a long load. It returns true
    * while input is blocked, and every loader then returns false, so the whole load is retried
    * from its start on a later step.
    */
   public static final boolean checkpoint(int progress) {
      menuState[0] = progress;
      Platform.repaintScreen();
      return inputBlocked;
   }

   /**
    * Menu result. result[0] == 1 is an item action and result[0] == 0 is a button. Actions 1..28
    * open that menu slot directly (menus has 29 slots); values from 100 up are commands.
    */
   private static final void handleMenuResult(int elapsed) {
      // The command 0 label follows the highlighted language before the menu updates.
      if(currentMenu == 0 && selectionChanged) {
         selectedIndex = menus[currentMenu].selected;
         Platform.setCommandLabel(0, languages[selectedIndex][1]);
         selectionChanged = false;
      }

      int[] result;
      if((result = menus[currentMenu].update(elapsed)) != null) {
         int button;
         if(result[0] == 1) {
            int action;
            // Actions 1 to 28 open that menu slot and reset its selection. The other actions below
            // do not overlap with that range.
            if((action = result[1]) > 0 && action < 29) {
               openMenu(action, true);
            }

            if(action == 103) {
               switchMode(7, false);
            }

            if(action == 104) {
               switchMode(8, false);
            }

            // Action 113 opens the ranking from the main menu.
            if(action == 113) {
               // parentMenus[23] is the menu that mode 9 returns to on exit: 2 here, and 22 when
               // opened from menu 22.
               parentMenus[23] = 2;
               switchMode(9, false);
            }

            if(action == 107) {
               if(subMode == 4) {
                  switchMode(4, false);
               } else if(subMode == 11) {
                  switchMode(11, false);
               } else if(subMode == 12) {
                  switchMode(12, false);
               } else if(subMode == 10) {
                  switchMode(10, false);
               } else {
                  switchMode(5, false);
               }

               // returning is set after the switch is queued but before the next step, so
               // applyNextMode sees it and keeps the paused mode's state.
               returning = true;
            }

            // Restart from a pause menu: a reset switch reloads the mode from scratch. Mode 11
            // sets Flight.round to -1 and mode 12 reduces it by one. Any other pause source
            // restarts mode 5.
            if(action == 108) {
               if(subMode == 11) {
                  Flight.round = -1;
                  switchMode(11, true);
               } else if(subMode == 12) {
                  --Flight.round;
                  switchMode(12, true);
               } else {
                  switchMode(5, true);
               }
            }

            if(action == 109) {
               switchMode(2, false);
            }

            if(action == 106) {
               Menu menu = menus[currentMenu];
               Platform.stopSound();
               // Action 106 copies the chosen index of toggle item 4 into Platform.setSoundLevel
               // and flags menuState[2].
               Platform.setSoundLevel(menu.getChoice(4));
               menuState[2] = 1;
               refreshSoundToggles();
               // A sound is played right away at the new level.
               Platform.playSound(131073, 1);
            }

            // Actions 100 and 101 switch through mode 13 only when there is more than one language.
            // pendingChoice tells loadLanguage which menu's selection to apply and which menu to
            // show afterwards.
            if(Platform.languages().length > 1 && (action == 100 || action == 101)) {
               pendingChoice = action;
               switchMode(13, true);
            }

            if(action == 102) {
               // Action 102 starts the story intro in mode 10 with a reset.
               startStory();
            }

            // Both actions 112 and 111 start a fresh run with score 0 and round -1, in mode 12 and
            // mode 11 respectively.
            if(action == 112) {
               Flight.setScore(0);
               Flight.round = -1;
               switchMode(12, true);
            }

            if(action == 111) {
               Flight.setScore(0);
               Flight.round = -1;
               switchMode(11, true);
            }
         }

         if(result[0] == 0) {
            // Button 5 goes back to the parent stored in parentMenus for the current menu. Leaving
            // menus 4, 19 or 6 saves settings first.
            if((button = result[1]) == 5) {
               if(currentMenu == 4 || currentMenu == 19 || currentMenu == 6) {
                  saveSettings();
               }

               openMenu(parentMenus[currentMenu], false);
            }

            // Button 13 leaves a pause. From menu 4 the journey progress is saved first. From menu
            // 19, modes 5 and 11 first ask for confirmation in menus 28 and 27, and anything else
            // goes straight to the main menu.
            if(button == 13) {
               if(currentMenu == 4) {
                  JourneyMap.saveProgress();
               }

               if(currentMenu == 19 && subMode == 5) {
                  openMenu(28, true);
               } else if(currentMenu == 19 && subMode == 11) {
                  openMenu(27, true);
               } else {
                  switchMode(1, false);
                  openMenu(2, true);
               }
            }

            // Per-menu buttons. Several of these menus are yes/no dialogs that use button 2 for
            // yes and button 7 for no.
            switch(currentMenu) {
            case 1:
               // Button 2 sets Platform.setSoundLevel(3) only while Platform.soundLevel() is 0, and
               // any other button sets 0. The result is saved and the title wait (mode 2) follows.
               if(button == 2) {
                  if(Platform.soundLevel() == 0) {
                     Platform.setSoundLevel(3);
                  }
               } else {
                  Platform.setSoundLevel(0);
               }

               refreshSoundToggles();
               switchMode(2, false);
               saveSettings();
               return;
            case 2:
               // Button 6 on the main menu opens menu 3, where button 2 exits the application and
               // any other button returns to menu 2.
               if(button == 6) {
                  openMenu(3, true);
               }
               break;
            case 3:
               if(button == 2) {
                  GameMidlet.getInstance().exiting = true;
                  return;
               }

               openMenu(2, true);
               return;
            case 12:
               // Menu 12 resets the journey progress and the stage flags on button 2. Both buttons
               // return to menu 11.
               if(button == 2) {
                  openMenu(11, true);
                  resetProgress();
               } else if(button == 7) {
                  openMenu(11, true);
               }
               break;
            case 19:
               // Button 6 on the flight pause menu ends the run and shows menu 22.
               if(button == 6) {
                  switchMode(1, needsReload);
                  openMenu(22, true);
               }
               break;
            case 21:
               if(button == 104) {
                  openMenu(11, true);
               }
               break;
            case 22:
               // From menu 22, button 106 opens the ranking with 22 as the menu to return to.
               if(button == 106) {
                  parentMenus[23] = 22;
                  switchMode(9, false);
               } else {
                  Platform.clearSoftKeys();
               }
               break;
            case 24:
               if(button == 6) {
                  Platform.clearSoftKeys();
               }
               break;
            case 25:
               // Menu 25 appears after the intro, and button 1 starts the journey map from
               // scratch.
               if(button == 1) {
                  switchMode(4, true);
                  return;
               }
               break;
            case 26:
               if(button == 2 || button == 7) {
                  trainingAsked = true;
                  saveSettings();
                  // Once trainingAsked is set, the first item of menu 2 is rebuilt with action 11
                  // in place of 113.
                  Animation playIcon = new Animation(Animation.find(new int[]{131118, 131118, 131118}), false);
                  menus[2].setRow(0, 0, Platform.text(3), playIcon, 11);
                  menus[2].arrange(Platform.screenWidth(), Platform.screenHeight());
                  if(button == 2) {
                     Flight.setScore(0);
                     Flight.round = -1;
                     switchMode(12, true);
                     return;
                  }

                  openMenu(11, true);
                  return;
               }
               break;
            case 27:
               // Button 2 runs Flight.resetRun() and goes to menu 2; any other button returns to
               // menu 19.
               if(button == 2) {
                  Flight.resetRun();
                  openMenu(2, true);
                  return;
               }

               openMenu(19, true);
               return;
            case 28:
               // Menu 28 works like menu 27, but it is reached from a mode 5 pause.
               if(button == 2) {
                  Flight.resetRun();
                  openMenu(2, true);
                  return;
               }

               openMenu(19, true);
               return;
            default:
            }
         }
      }

   }

   /**
    * Progress must first reach 50, which happens once on the first tick, and then at least 3000 ms
    * must pass, or a key press must push waitTimer to 3000, before the title image in mode 3
    * shows.
    */
   private static final void updateWait(int delta) {
      waitTimer += delta;
      if(menuState[0] < 50) {
         if(!waitStarted) {
            waitStarted = true;
            menuState[0] = 50;
         }
      } else if(menuState[0] >= 50 && waitTimer >= 3000) {
         switchMode(3, false);
      }

   }

   /**
    * The first tick frees images[0], saves settings and clears the soft keys. After 3000 ms, or at
    * once if images[1] is missing, images[1] is freed and the main menu opens.
    */
   private static final void updateTitle(int delta) {
      waitTimer += delta;
      if(menuState[0] < 50) {
         if(!titleStarted) {
            titleStarted = true;
            // images[0] belongs only to mode 2 and is released here.
            images[0] = null;
            saveSettings();
            menuState[0] = 50;
            Platform.clearSoftKeys();
         }
      } else if(menuState[0] >= 50 && (waitTimer >= 3000 || images[1] == null)) {
         images[1] = null;
         switchMode(1, false);
         openMenu(2, true);
      }

   }

   /**
    * Syncs toggle item 4 in menus 6, 4 and 19 with Platform.soundLevel(): 0 when
    * Platform.soundLevel() is 0, otherwise 1.
    */
   private static final void refreshSoundToggles() {
      // Each of the three menus holding a sound toggle is updated, so all of them show the same
      // state.
      menus[6].setChoice(4, Platform.soundLevel() == 0?0:1);
      menus[4].setChoice(4, Platform.soundLevel() == 0?0:1);
      menus[19].setChoice(4, Platform.soundLevel() == 0?0:1);
   }

   // Stores the settings record.
   public static final void saveSettings() {
      // Record layout, read back by loadSettings in the same order: int Platform.soundLevel(), then
      // int Platform.language() only when more than one language exists, then trainingAsked as 1 or
      // 0. The middle field depends on the language count, so saving and loading must see the same
      // count. A write failure is swallowed and whatever was written is still stored.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);

      try {
         output.writeInt(Platform.soundLevel());
         if(Platform.languages().length > 1) {
            output.writeInt(Platform.language());
         }

         output.writeInt(trainingAsked?1:0);
      } catch (Exception ignored) {
         ;
      }

      Platform.writeRecord("s", bytes.toByteArray());
   }

   private static final void loadSettings() {
      // Platform.setSoundLevel(3) is applied before reading, so a missing record leaves that value.
      // A short record stops at the failing read, and fields read before it stay applied.
      byte[] data = Platform.readRecord("s");
      Platform.setSoundLevel(3);
      if(data == null) {
         return;
      }

      try {
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
         Platform.setSoundLevel(input.readInt());
         if(Platform.languages().length > 1) {
            Platform.setLanguage(input.readInt());
            // A stored language also marks menuState[1], so event 2 goes to menu 1 instead of the
            // language list.
            menuState[1] = 1;
         }

         trainingAsked = input.readInt() == 1;
      } catch (Exception ignored) {
         ;
      }
   }

   /**
    * Draws the current mode and then, if it is open, the overlay on top. Modes 0 and 13 show the
    * loading bar, and mode 6 draws nothing.
    */
   public final void paint(Graphics graphics) {
      switch(currentMode) {
      case 0:
      case 13:
         drawLoading(graphics);
         break;
      case 1:
         menus[currentMenu].paint(graphics, 0, 0);
         break;
      case 2:
         drawTitleImage(graphics);
         break;
      case 3:
         drawEndImage(graphics);
         break;
      case 4:
         JourneyMap.paint(graphics);
         break;
      case 5:
      case 11:
      case 12:
         Flight.paint(graphics);
         break;
      case 7:
         tips.paint(graphics);
         break;
      case 8:
         CreditsScreen.paint(graphics);
         break;
      case 9:
         Ranking.paint(graphics);
         break;
      case 10:
         drawIntro(graphics);
      }

      if(overlayActive) {
         menus[10].paint(graphics, 0, 0);
      }

   }

   // Fills a triangle one row at a time, clipped to the rows minY..maxY and the columns 0..maxX.
   public static final void fillTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int maxY, int maxX, int minY) {
      // Three compare-and-swap steps sort the corners by y. After the first two, y1 is the
      // smallest, which is enough for the early exit when the whole triangle lies at or below
      // maxY.
      int swap = y1;
      if(y1 > y3) {
         y1 = y3;
         y3 = swap;
         swap = x1;
         x1 = x3;
         x3 = swap;
      }

      if(y1 > y2) {
         swap = y2;
         y2 = y1;
         y1 = swap;
         swap = x2;
         x2 = x1;
         x1 = swap;
      }

      if(y1 >= maxY) {
         return;
      }

      if(y2 > y3) {
         swap = y2;
         y2 = y3;
         y3 = swap;
         swap = x2;
         x2 = x3;
         x3 = swap;
      }

      // Edge slopes are 16.16 fixed-point x steps per row. For example, an edge from (0,0) to
      // (10,20) steps by (10 << 16) / 20 = 32768, which is half a pixel per row. A flat edge with
      // dy 0 keeps slope 0.
      int dxUpper = x2 - x1;
      int dyUpper = y2 - y1;
      int dxLower = x3 - x2;
      int dyLower = y3 - y2;
      int dxLong = x3 - x1;
      int dyLong = y3 - y1;
      int stepUpper = 0;
      int stepLower = 0;
      int stepLong = 0;
      if(dyUpper != 0) {
         stepUpper = (dxUpper << 16) / dyUpper;
      }

      if(dyLower != 0) {
         stepLower = (dxLower << 16) / dyLower;
      }

      if(dyLong != 0) {
         stepLong = (dxLong << 16) / dyLong;
      }

      // The upper half stops at maxY. Rows above minY are still stepped, so the edges stay
      // correct, but they are not drawn.
      if(y2 > maxY) {
         y2 = maxY;
      }

      int edgeUpper;
      // The long edge from corner 1 to corner 3 and the upper edge from corner 1 to corner 2 both
      // start at x1. The lower edge starts at x2 for the second half.
      int edgeLong = edgeUpper = x1 << 16;
      int edgeLower = x2 << 16;
      int y;
      for(y = y1; y < y2; ++y) {
         if(y >= minY) {
            int right = edgeLong >> 16;
            int left;
            // Either edge can be on the left, so the two ends are ordered before filling.
            if((left = edgeUpper >> 16) > right) {
               int temp = left;
               left = right;
               right = temp;
            }

            // Spans that lie entirely outside 0..maxX are skipped. Partly visible spans are
            // clamped, and the span width right - left leaves out the right end column.
            if(right > 0 && left < maxX) {
               if(left < 0) {
                  left = 0;
               }

               if(right > maxX) {
                  right = maxX;
               }

               graphics.fillRect(left, y, right - left, 1);
            }
         }

         edgeLong += stepLong;
         edgeUpper += stepUpper;
      }

      // If the first half was cut off at maxY, the lower half would lie entirely below the limit.
      if(y == maxY) {
         return;
      }

      if(y3 > maxY) {
         y3 = maxY;
      }

      // The lower half goes on from the same long-edge position and swaps in the lower edge.
      for(; y < y3; ++y) {
         if(y >= minY) {
            int right = edgeLong >> 16;
            int left;
            if((left = edgeLower >> 16) > right) {
               int temp = left;
               left = right;
               right = temp;
            }

            if(right > 0 && left < maxX) {
               if(left < 0) {
                  left = 0;
               }

               if(right > maxX) {
                  right = maxX;
               }

               graphics.fillRect(left, y, right - left, 1);
            }
         }

         edgeLong += stepLong;
         edgeLower += stepLower;
      }
   }

   private static final void drawTitleImage(Graphics graphics) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, width, height);
      // Anchor 3 (HCENTER | VCENTER) centres the image on the white screen.
      graphics.drawImage(images[0], width >> 1, height >> 1, 3);
   }

   private static final void drawEndImage(Graphics graphics) {
      // Once updateTitle has freed images[1], mode 3 draws nothing more.
      if(images[1] != null) {
         int width = Platform.screenWidth();
         int height = Platform.screenHeight();
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, width, height);
         graphics.drawImage(images[1], width >> 1, height >> 1, 3);
      }

   }

   public static final void drawLoading(Graphics graphics) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      // The bar is half the screen wide and centred, with a height of 1/32 of the screen but at
      // least 6 px. For example, at width 240 the inner fill is 116 px wide, so 50% progress fills
      // 58 px.
      int barWidth = width >> 1;
      int barHeight = Math.max(height >> 5, 6);
      int barX = width - barWidth >> 1;
      int barY = height - barHeight >> 1;
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(0);
      graphics.fillRect(barX, barY, barWidth, barHeight);
      graphics.setColor(16777215);
      graphics.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
      graphics.setColor(0);
      graphics.fillRect(barX + 2, barY + 2, (barWidth - 4) * menuState[0] / 100, barHeight - 4);
   }

   /**
    * Intro phases 0..5. Each phase advances when its text has finished (linesDone), its own
    * condition holds, or key 14 asked for a skip. Each change resets scroll so the next text starts
    * at its first line. Phase 5 ends in menu 25.
    */
   private static final void updateIntro(int delta) {
      // scroll grows here by the tick length, and drawIntro may move it forward through
      // revealLines.
      scroll += delta;
      switch(introPhase) {
      case 0:
         introTime += delta;
         introAnim.play(delta);
         // Phase 0 also needs at least 6000 ms, so the scroll in drawIntro, which completes at
         // 5000 ms, has ended.
         if(linesDone && introTime >= 6000 || skipRequested) {
            introPhase = 1;
            skipRequested = false;
            scroll = 0;
         }
         break;
      case 1:
         JourneyMap.advanceScenery(delta);
         if(linesDone || skipRequested) {
            introPhase = 2;
            JourneyMap.slideTime = -500;
            skipRequested = false;
            scroll = 0;
         }
         break;
      case 2:
         JourneyMap.slideLine(delta);
         // Phase 2 ends when JourneyMap reports its line settled, not when linesDone is set.
         if(JourneyMap.lineSettled || skipRequested) {
            introPhase = 3;
            skipRequested = false;
            scroll = 0;
         }
         break;
      case 3:
         JourneyMap.advanceScenery(delta);
         if(linesDone || skipRequested) {
            introPhase = 4;
            skipRequested = false;
            scroll = 0;
         }
         break;
      case 4:
         staffAnim.play(delta);
         segmentProgress += delta;
         if(skipRequested) {
            introPhase = 5;
            skipRequested = false;
            scroll = 0;
         }

         // Phase 4 walks the map path, one segment per SEGMENT_LENGTHS entry. After the last
         // segment it holds at the final point with full progress until the credit text is done and
         // staffAnim.isEnded() is true.
         if(segmentProgress > SEGMENT_LENGTHS[segmentIndex]) {
            segmentProgress = 0;
            ++segmentIndex;
            if(segmentIndex >= SEGMENT_LENGTHS.length || skipRequested) {
               // Clamping to index 6 with progress 5800 keeps drawMap on the final point. On the
               // next step the progress passes 5800 again, the index becomes 7, and this check
               // runs once more until the text and the animation are both done.
               if(!linesDone || !staffAnim.isEnded()) {
                  segmentIndex = SEGMENT_LENGTHS.length - 1;
                  segmentProgress = SEGMENT_LENGTHS[segmentIndex];
                  return;
               }

               introPhase = 5;
               skipRequested = false;
               scroll = 0;
            }
         }
         break;
      case 5:
         epilogueAnim.play(delta);
         // After the ending text, the intro hands over to menu 25.
         if(linesDone || skipRequested) {
            switchMode(1, false);
            openMenu(25, true);
         }
      }

   }

   private static final void drawIntro(Graphics graphics) {
      switch(introPhase) {
      case 0:
         // The scene rises after 1 s and takes 4 s to move one screen height. For example, with a
         // screen 320 high, top is 0 at 1000 ms, -160 at 3000 ms and -320 from 5000 ms on.
         drawScene(graphics, -Math.max(0, Math.min(Platform.screenHeight(), (introTime - 1000) * Platform.screenHeight() / 4000)), false);
         return;
      case 1:
         JourneyMap.drawScenery(graphics, 2);
         // revealLines returns the time to go on from, which may be ahead of scroll. Storing it
         // keeps the next tick in step with the text.
         scroll = revealLines(graphics, introLines, scroll);
         return;
      case 2:
         JourneyMap.drawLine(graphics, finalLine, true);
         break;
      case 3:
         JourneyMap.drawScenery(graphics, 1);
         scroll = revealLines(graphics, epilogueLines, scroll);
         break;
      case 4:
         drawMap(graphics);
         break;
      case 5:
         // A top of -H places the gradient fully above the screen, so only the prerendered image
         // and the ending text are visible.
         drawScene(graphics, -Platform.screenHeight(), false);
      }

   }

   private static final void drawMap(Graphics graphics) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      graphics.setColor(2122638);
      graphics.fillRect(0, 0, width, height);
      // pathPoints holds x,y pairs. Segment segmentIndex runs from point segmentIndex to point
      // segmentIndex + 1, so the path needs SEGMENT_LENGTHS.length + 1 points, which is 8.
      int fromX = pathPoints[(segmentIndex << 1) + 0];
      int fromY = pathPoints[(segmentIndex << 1) + 1];
      int toX = pathPoints[(segmentIndex + 1 << 1) + 0];
      int toY = pathPoints[(segmentIndex + 1 << 1) + 1];
      // The camera point is interpolated along the segment and then moved so it sits at the screen
      // centre. For example, going from x 100 to 300 at progress 1650 of 3300 gives x 200, so
      // offsetX is 200 - W/2, and drawing at -offsetX puts x 200 at the centre.
      int offsetX = fromX + (toX - fromX) * segmentProgress / SEGMENT_LENGTHS[segmentIndex] - (width >> 1);
      int offsetY = fromY + (toY - fromY) * segmentProgress / SEGMENT_LENGTHS[segmentIndex] - (height >> 1);
      staffAnim.draw(graphics, -offsetX, -offsetY);
      scroll = revealLines(graphics, creditLines, scroll);
   }

   /**
    * top is the y of the gradient's upper edge. Directly below it comes either the prebuilt image
    * Flight.background or, with fullScene, the bands and stars. resetIntro renders fullScene into
    * Flight.background with top -H, so the bands start at the image's top row.
    */
   private static final void drawScene(Graphics graphics, int top, boolean fullScene) {
      graphics.setClip(0, 0, Platform.screenWidth(), Platform.screenHeight());
      int y = top;
      int height = Platform.screenHeight();
      int band = Platform.screenHeight() / 3;
      // The first gradient is a full screen tall and ends at top + H. Everything below it is
      // placed from that y.
      Menu.fillGradient(graphics, 0, y, Platform.screenWidth(), height, 0, 80757, 4);
      y += height;
      if(fullScene) {
         // The full scene stacks two bands, each one third of the screen, and then the hills in a
         // third band with titleAnim at its top edge. With top -H inside an image H high, these
         // fill rows 0..H exactly.
         Menu.fillGradient(graphics, 0, y, Platform.screenWidth(), band, 80757, 7327200, 4);
         y += band;
         Menu.fillGradient(graphics, 0, y, Platform.screenWidth(), band, 7327200, 14655452, 4);
         y += band;
         graphics.setColor(16711422);

         for(int star = 0; star < starX.length; ++star) {
            // Stars with an even index are 1 px and those with an odd index are 2 px.
            graphics.fillRect(starX[star], starY[star], 1 + (star & 1), 1 + (star & 1));
         }

         JourneyMap.drawHills(graphics, 11588825, 16777215, y, y + band, 4);
         titleAnim.draw(graphics, Platform.screenWidth() / 2, y);
      } else {
         // Anchor 20 (TOP | LEFT) puts the prerendered image just below the gradient.
         graphics.drawImage(Flight.background, 0, y, 20);
         if(introPhase == 0) {
            introAnim.draw(graphics, Platform.screenWidth() / 2, y + Platform.screenHeight() * 4 / 5);
         } else {
            epilogueAnim.draw(graphics, Platform.screenWidth() / 2, Platform.screenHeight() * 7 / 10);
         }
      }

      // Text is drawn only on screen, never into the prerendered image.
      if(!fullScene) {
         String[] lines = storyLines;
         if(introPhase == 5) {
            lines = endingLines;
         }

         scroll = revealLines(graphics, lines, scroll);
      }

   }

   // Reveals the lines one after another over time; returns the time to continue from.
   public static final int revealLines(Graphics graphics, String[] lines, int time) {
      graphics.setFont(Menu.font);
      graphics.setColor(16777215);
      int lineHeight = Menu.font.getHeight() + 1;
      // linesDone is cleared on each call, so it always describes the text passed in the latest
      // call.
      linesDone = false;
      int shown = time;
      // Each line has a 2500 ms slot and is revealed left to right by clip width. linesDone turns
      // true 2500 ms after the last slot ends. Example: 3 lines are fully shown at 7500 ms, and
      // linesDone is set once time passes 10000.
      if(time > lines.length * 2500) {
         shown = lines.length * 2500;
         if(time > lines.length * 2500 + 2500) {
            linesDone = true;
         }
      }

      int y = 24;
      int first;
      if((first = shown / 2500) > 3) {
         first -= 3;
      } else {
         first = 0;
      }

      for(int line = first; line < lines.length; ++line) {
         if(shown > line * 2500) {
            // The clip grows from 0 to the full screen width over the line's 2500 ms slot, which
            // reveals the text from left to right.
            int clipWidth = Platform.screenWidth() * (shown - line * 2500) / 2500;
            graphics.setClip(0, y, clipWidth, lineHeight);
            // A black copy at (6, y) under a white copy at (7, y + 1) gives a shadow. Lines are
            // wrapped to width - 12 in loadIntro to leave this margin.
            graphics.setColor(0);
            graphics.drawString(lines[line], 6, y, 20);
            graphics.setColor(16777215);
            graphics.drawString(lines[line], 7, y + 1, 20);
            // Once a line is fully visible before its slot ends, time jumps to the next slot. For
            // example, on a 240 px screen a 120 px line is uncovered after 1250 ms, and the rest
            // of its slot is skipped.
            if(shown < (line + 1) * 2500 && clipWidth >= Menu.font.stringWidth(lines[line])) {
               return (line + 1) * 2500;
            }
         }

         y += lineHeight;
      }

      return time;
   }

   private static final boolean loadIntro() {
      if(checkpoint(20)) {
         return false;
      } else {
         // Animations and path points are built only once, so a retry after an aborted checkpoint
         // does not rebuild them.
         if(introAnim == null) {
            introAnim = new Animation(Animation.find(196719), true);
            epilogueAnim = new Animation(Animation.find(196722), true);
            titleAnim = new Animation(Animation.find(196717), true);
            staffAnim = new Animation(Animation.find(262241), false);
            short[] data = staffAnim.getRecord();
            int pos = staffAnim.partCountIndex();
            // In the staffAnim record, a count is followed by one five-short entry per point. The
            // x and y are the second and third shorts, and the other three are stepped over.
            int count = data[pos++];
            pathPoints = new int[count << 1];

            for(int point = 0; point < count; ++point) {
               ++pos;
               pathPoints[(point << 1) + 0] = data[pos++];
               pathPoints[(point << 1) + 1] = data[pos++];
               ++pos;
               ++pos;
            }

            starX = new int[15];
            starY = new int[15];

            for(int star = 0; star < starX.length; ++star) {
               starX[star] = Flight.randomInt(Platform.screenWidth());
               starY[star] = Flight.randomInt(Platform.screenHeight() >> 1);
            }

            JourneyMap.initScenery();
         }

         if(checkpoint(50)) {
            return false;
         } else {
            // Texts are wrapped again on every load, 12 px narrower than the screen, so they
            // follow the current language and screen width.
            storyLines = Menu.wrapText(Platform.text(123), Menu.font, Platform.screenWidth() - 12);
            introLines = Menu.wrapText(Platform.text(124), Menu.font, Platform.screenWidth() - 12);
            epilogueLines = Menu.wrapText(Platform.text(126), Menu.font, Platform.screenWidth() - 12);
            creditLines = Menu.wrapText(Platform.text(127), Menu.font, Platform.screenWidth() - 12);
            endingLines = Menu.wrapText(Platform.text(128), Menu.font, Platform.screenWidth() - 12);
            finalLine = Platform.text(125);
            if(checkpoint(70)) {
               return false;
            } else if(checkpoint(100)) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * Rewinds the intro and prerenders the full scene into Flight.background, sized to the screen.
    */
   private static final void resetIntro() {
      segmentIndex = 0;
      segmentProgress = 0;
      staffAnim.seek(0);
      scroll = 0;
      introTime = 0;
      linesDone = false;
      skipRequested = false;
      introPhase = 0;
      // Flight.background is sized to the screen and filled with the full scene. Phases 0 and 5
      // then draw it below the moving gradient.
      Flight.createBackground(Platform.screenWidth(), Platform.screenHeight());
      Graphics buffer = Flight.background.getGraphics();
      drawScene(buffer, -Platform.screenHeight(), true);
      Platform.clearSoftKeys();
      Platform.setSoftKey(14, 0);
   }

   /**
    * Binds each command id used by setSoftKey to a text id, an optional image and a fourth value.
    * It runs again after a language change, so the labels follow the new texts.
    */
   private static final void registerCommands() {
      Platform.registerCommand(0, 276, null, 0);
      Platform.registerCommand(1, 275, null, 0);
      Platform.registerCommand(2, 277, null, 0);
      Platform.registerCommand(3, 278, null, 1);
      Platform.registerCommand(4, 279, null, 1);
      Platform.registerCommand(5, 280, null, 2);
      Platform.registerCommand(6, 281, null, 3);
      Platform.registerCommand(7, 282, null, 2);
      Platform.registerCommand(8, 283, null, 4);
      Platform.registerCommand(9, 284, Platform.image(65541), 2);
      Platform.registerCommand(10, 285, Platform.image(65545), 2);
      Platform.registerCommand(14, 334, null, 0);
      Platform.registerCommand(100, 75, null, 0);
      Platform.registerCommand(101, 76, null, 0);
      Platform.registerCommand(102, 74, null, 0);
      Platform.registerCommand(103, 77, null, 0);
      Platform.registerCommand(104, 121, null, 0);
      Platform.registerCommand(11, 286, null, 2);
      Platform.registerCommand(12, 288, null, 0);
      Platform.registerCommand(13, 263, null, 2);
      Platform.registerCommand(104, 171, null, 0);
      Platform.registerCommand(105, 172, null, 0);
      Platform.registerCommand(106, 170, null, 0);
   }

   /**
    * Builds the game menus. showProgress is false when a stage loader calls this, because that
    * loader reports its own progress. parentMenus[n] is the menu that button 5 returns to from menu
    * n.
    */
   private static final boolean initGameMenus(boolean showProgress) {
      if(showProgress && checkpoint(10)) {
         return false;
      } else {
         // tips is created once here, and loadLanguage replaces it after a language change.
         if(tips == null) {
            tips = Platform.newTips();
         }

         if(menus == null) {
            menus = new Menu[29];
         }

         // The shared animations are created again on every call.
         gliderAnim = new Animation(Animation.find(131120), true);
         gustAnim = new Animation(Animation.find(131139), true);
         cloudAnim = new Animation(Animation.find(131111), true);
         Menu.loadFont();
         if(showProgress && checkpoint(15)) {
            return false;
         } else {
            // Main menu: row 0 opens the ranking (113) until trainingAsked swaps it for 11. The
            // other rows open menus 21, 26, 6, 9 and 16, the tips (103) and the credits (104).
            menus[2] = new Menu();
            menus[2].setup(0, 9, 0);
            menus[2].setTitle(Platform.text(2), null, 1);
            menus[2].setSoftKey(0, 0);
            menus[2].setSoftKey(6, 1);
            menus[2].sky = true;
            Animation playIcon = new Animation(Animation.find(new int[]{131118, 131118, 131118}), false);
            menus[2].setRow(0, 0, Platform.text(164), playIcon, 113);
            menus[2].setRow(1, 0, Platform.text(165), playIcon, 21);
            menus[2].setRow(2, 0, Platform.text(56), playIcon, 26);
            Animation settingsIcon = new Animation(Animation.find(new int[]{131125, 131125, 131125}), false);
            menus[2].setRow(3, 0, Platform.text(7), settingsIcon, 6);
            Animation helpIcon = new Animation(Animation.find(new int[]{131133, 131133, 131133}), false);
            menus[2].setRow(4, 0, Platform.text(11), helpIcon, 9);
            Animation aboutIcon = new Animation(Animation.find(new int[]{131107, 131107, 131107}), false);
            menus[2].setRow(5, 0, Platform.text(77), helpIcon, 103);
            menus[2].setRow(6, 0, Platform.text(121), aboutIcon, 104);
            menus[2].setRow(7, 0, Platform.text(12), aboutIcon, 16);
            menus[2].sky = true;
            menus[2].arrange(Platform.screenWidth(), Platform.screenHeight());
            if(showProgress && checkpoint(20)) {
               return false;
            } else {
               // Exit confirmation, with button 2 for yes and button 7 for no.
               menus[3] = new Menu();
               menus[3].setup(1, 1, 0);
               menus[3].setSoftKey(2, 0);
               menus[3].setSoftKey(7, 1);
               menus[3].setRow(0, 1, Platform.text(10), (Image[])null, -1);
               menus[3].arrange(Platform.screenWidth(), Platform.screenHeight());
               if(showProgress && checkpoint(25)) {
                  return false;
               } else {
                  // Menu 12 asks before resetting journey progress and returns to menu 11 on back.
                  menus[12] = new Menu();
                  menus[12].setup(1, 1, 0);
                  menus[12].setRow(0, 1, Platform.text(58), (Image[])null, -1);
                  menus[12].setSoftKey(2, 0);
                  menus[12].setSoftKey(7, 1);
                  parentMenus[12] = 11;
                  menus[12].arrange(Platform.screenWidth(), Platform.screenHeight());
                  if(showProgress && checkpoint(30)) {
                     return false;
                  } else {
                     // Menus 26, 27 and 28 are yes/no dialogs that handleMenuResult acts on. Menus
                     // 27 and 28 fall back to the flight pause menu 19.
                     menus[26] = new Menu();
                     menus[26].setup(1, 1, 0);
                     menus[26].setRow(0, 1, Platform.text(62), (Image[])null, -1);
                     menus[26].setSoftKey(2, 0);
                     menus[26].setSoftKey(7, 1);
                     parentMenus[26] = 2;
                     menus[26].arrange(Platform.screenWidth(), Platform.screenHeight());
                     if(showProgress && checkpoint(35)) {
                        return false;
                     } else {
                        menus[27] = new Menu();
                        menus[27].setup(1, 1, 0);
                        menus[27].setRow(0, 1, Platform.text(274), (Image[])null, -1);
                        menus[27].setSoftKey(2, 0);
                        menus[27].setSoftKey(7, 1);
                        parentMenus[27] = 19;
                        menus[27].arrange(Platform.screenWidth(), Platform.screenHeight());
                        if(showProgress && checkpoint(40)) {
                           return false;
                        } else {
                           menus[28] = new Menu();
                           menus[28].setup(1, 1, 0);
                           menus[28].setRow(0, 1, Platform.text(343), (Image[])null, -1);
                           menus[28].setSoftKey(2, 0);
                           menus[28].setSoftKey(7, 1);
                           parentMenus[28] = 19;
                           menus[28].arrange(Platform.screenWidth(), Platform.screenHeight());
                           if(showProgress && checkpoint(40)) {
                              return false;
                           } else {
                              // Menu 16 is a back-only page made of text, an image and more text.
                              menus[16] = new Menu();
                              menus[16].setup(1, 3, 0);
                              menus[16].setTitle(Platform.text(12), null, 1);
                              menus[16].setRow(0, 1, Platform.text(66), (Image[])null, -1);
                              Animation aboutImage = new Animation(Animation.find(262229), false);
                              menus[16].setRow(1, 1, null, aboutImage, -1);
                              menus[16].setRow(2, 1, Platform.text(67), (Image[])null, -1);
                              menus[16].setSoftKey(5, 0);
                              menus[16].sky = true;
                              parentMenus[16] = 2;
                              menus[16].arrange(Platform.screenWidth(), Platform.screenHeight());
                              if(showProgress && checkpoint(45)) {
                                 return false;
                              } else {
                                 // The help menu lists three pages, menus 13 to 15, and each page
                                 // returns to it.
                                 menus[9] = new Menu();
                                 parentMenus[9] = 2;
                                 menus[9].setup(0, 3, 0);
                                 Animation helpItemIcon = new Animation(Animation.find(new int[]{131133, 131133, 131133}), false);
                                 menus[9].setRow(0, 0, Platform.text(59), helpItemIcon, 13);
                                 menus[9].setRow(1, 0, Platform.text(54), helpItemIcon, 14);
                                 menus[9].setRow(2, 0, Platform.text(55), helpItemIcon, 15);
                                 menus[9].setSoftKey(0, 0);
                                 menus[9].setSoftKey(5, 1);
                                 menus[9].setTitle(Platform.text(11), null, 1);
                                 menus[9].sky = true;
                                 menus[9].arrange(Platform.screenWidth(), Platform.screenHeight());
                                 if(showProgress && checkpoint(50)) {
                                    return false;
                                 } else {
                                    for(int menu = 13; menu <= 15; ++menu) {
                                       menus[menu] = new Menu();
                                       parentMenus[menu] = 9;
                                       menus[menu].setup(1, 1, 0);
                                       menus[menu].setSoftKey(5, 0);
                                       int titleText;
                                       int bodyText;
                                       // Each help page pairs a title text with a body text: 59
                                       // with 63, 54 with 65, and 55 with 64.
                                       if(menu == 13) {
                                          titleText = 59;
                                          bodyText = 63;
                                       } else if(menu == 14) {
                                          titleText = 54;
                                          bodyText = 65;
                                       } else {
                                          titleText = 55;
                                          bodyText = 64;
                                       }

                                       menus[menu].setTitle(Platform.text(titleText), null, 1);
                                       menus[menu].setRow(0, 1, Platform.text(bodyText), (Image[])null, -1);
                                       menus[menu].sky = true;
                                       menus[menu].arrange(Platform.screenWidth(), Platform.screenHeight());
                                    }

                                    if(showProgress && checkpoint(55)) {
                                       return false;
                                    } else {
                                       // Menu 11 starts the story (102), starts mode 11 (111) or
                                       // opens the progress reset dialog (menu 12). Its back
                                       // button leads to menu 21.
                                       menus[11] = new Menu();
                                       menus[11].setup(0, 4, 0);
                                       menus[11].setTitle(Platform.text(53), null, 1);
                                       menus[11].setSoftKey(0, 0);
                                       menus[11].setSoftKey(5, 1);
                                       Animation modeIcon = new Animation(Animation.find(new int[]{327686, 327686, 327686}), false);
                                       menus[11].setRow(0, 0, Platform.text(54), modeIcon, 102);
                                       Animation otherModeIcon = new Animation(Animation.find(new int[]{327690, 327690, 327690}), false);
                                       menus[11].setRow(1, 0, Platform.text(55), otherModeIcon, 111);
                                       menus[11].setRow(2, 0, Platform.text(57), otherModeIcon, 12);
                                       menus[11].sky = true;
                                       menus[11].arrange(Platform.screenWidth(), Platform.screenHeight());
                                       parentMenus[11] = 21;
                                       if(showProgress && checkpoint(60)) {
                                          return false;
                                       } else {
                                          // Each language row sends action 101, and menu 7 returns
                                          // to settings menu 6.
                                          languages = Platform.languages();
                                          menus[7] = new Menu();
                                          parentMenus[7] = 6;
                                          menus[7].setup(0, languages.length, 0);
                                          menus[7].setTitle(Platform.text(8), null, 1);
                                          menus[7].setSoftKey(0, 0);
                                          menus[7].setSoftKey(5, 1);

                                          for(int label = 0; label < languages.length; ++label) {
                                             menus[7].setRow(label, 0, languages[label][0], (Image[])null, 101);
                                          }

                                          menus[7].wraps = false;
                                          menus[7].arrange(Platform.screenWidth(), Platform.screenHeight());
                                          if(showProgress && checkpoint(65)) {
                                             return false;
                                          } else {
                                             menus[6] = new Menu();
                                             parentMenus[6] = 2;
                                             menus[6].setup(0, 8, 0);
                                             menus[6].setTitle(Platform.text(7), null, 1);
                                             menus[6].setSoftKey(0, 0);
                                             menus[6].setSoftKey(5, 1);
                                             menus[6].sky = true;
                                             addSoundToggle(menus[6]);
                                             // The language row exists only when there is a choice
                                             // of language.
                                             if(Platform.languages().length > 1) {
                                                Animation languageIcon = new Animation(Animation.find(new int[]{131135, 131135, 131135}), false);
                                                menus[6].setRow(7, 0, Platform.text(8), languageIcon, 7);
                                             }

                                             menus[6].arrange(Platform.screenWidth(), Platform.screenHeight());
                                             if(showProgress && checkpoint(70)) {
                                                return false;
                                             } else {
                                                // Journey pause menu with resume (107), the sound
                                                // toggle and soft key 13 to leave.
                                                menus[4] = new Menu();
                                                parentMenus[4] = 2;
                                                menus[4].setup(0, 7, 0);
                                                menus[4].setSoftKey(0, 0);
                                                menus[4].setSoftKey(13, 1);
                                                menus[4].setTitle(Platform.text(13), null, 0);
                                                Animation resumeIcon = new Animation(Animation.find(new int[]{131127, 131127, 131127}), false);
                                                menus[4].setRow(0, 0, Platform.text(4), resumeIcon, 107);
                                                menus[4].sky = true;
                                                addSoundToggle(menus[4]);
                                                menus[4].arrange(Platform.screenWidth(), Platform.screenHeight());
                                                if(showProgress && checkpoint(75)) {
                                                   return false;
                                                } else {
                                                   // Flight pause menu with resume (107), restart (108)
                                                   // and the sound toggle. Soft key 6 ends the run.
                                                   menus[19] = new Menu();
                                                   parentMenus[19] = 2;
                                                   menus[19].setup(0, 7, 0);
                                                   menus[19].setSoftKey(0, 0);
                                                   menus[19].setSoftKey(6, 1);
                                                   menus[19].setTitle(Platform.text(13), null, 0);
                                                   Animation gameResumeIcon = new Animation(Animation.find(new int[]{131127, 131127, 131127}), false);
                                                   menus[19].setRow(0, 0, Platform.text(4), gameResumeIcon, 107);
                                                   menus[19].setRow(1, 0, Platform.text(5), gameResumeIcon, 108);
                                                   menus[19].sky = true;
                                                   addSoundToggle(menus[19]);
                                                   menus[19].arrange(Platform.screenWidth(), Platform.screenHeight());
                                                   if(showProgress && checkpoint(80)) {
                                                      return false;
                                                   } else {
                                                      // Menus 21, 22, 24 and 25 are image-and-text panels
                                                      // with background 16711680. Only menu 21 is arranged
                                                      // into a smaller area, 11/12 by 3/4 of the screen.
                                                      menus[21] = new Menu();
                                                      menus[21].setup(1, 2, 1);
                                                      menus[21].setTitle(Platform.text(165), null, 1);
                                                      menus[21].setRow(0, 1, null, new Image[]{Platform.image(65562)}, -1);
                                                      menus[21].setRow(1, 1, Platform.text(166), (Image[])null, -1);
                                                      menus[21].setSoftKey(104, 0);
                                                      menus[21].setSoftKey(5, 1);
                                                      menus[21].background = 16711680;
                                                      parentMenus[21] = 2;
                                                      menus[21].arrange(Platform.screenWidth() * 11 / 12, Platform.screenHeight() * 3 / 4);
                                                      if(showProgress && checkpoint(85)) {
                                                         return false;
                                                      } else {
                                                         menus[22] = new Menu();
                                                         menus[22].setup(1, 2, 1);
                                                         menus[22].setTitle(Platform.text(164), null, 1);
                                                         menus[22].setRow(0, 1, null, new Image[]{Platform.image(65562)}, 0);
                                                         menus[22].setRow(1, 1, Platform.text(167), (Image[])null, -1);
                                                         menus[22].setSoftKey(106, 0);
                                                         menus[22].setSoftKey(13, 1);
                                                         menus[22].background = 16711680;
                                                         parentMenus[22] = 2;
                                                         menus[22].arrange(Platform.screenWidth(), Platform.screenHeight());
                                                         if(showProgress && checkpoint(90)) {
                                                            return false;
                                                         } else {
                                                            menus[24] = new Menu();
                                                            menus[24].setup(1, 2, 1);
                                                            menus[24].setTitle(Platform.text(164), null, 1);
                                                            menus[24].setRow(0, 1, null, new Image[]{Platform.image(65562)}, 0);
                                                            menus[24].setRow(1, 1, Platform.text(272), (Image[])null, -1);
                                                            menus[24].setSoftKey(5, 1);
                                                            menus[24].background = 16711680;
                                                            parentMenus[24] = 2;
                                                            menus[24].arrange(Platform.screenWidth(), Platform.screenHeight());
                                                            if(showProgress && checkpoint(95)) {
                                                               return false;
                                                            } else {
                                                               menus[25] = new Menu();
                                                               menus[25].setup(1, 2, 1);
                                                               menus[25].setTitle(Platform.text(54), null, 1);
                                                               menus[25].setRow(0, 1, null, new Image[]{Platform.image(65562)}, 0);
                                                               menus[25].setRow(1, 1, Platform.text(65), (Image[])null, -1);
                                                               menus[25].setSoftKey(1, 0);
                                                               menus[25].background = 16711680;
                                                               parentMenus[25] = 2;
                                                               menus[25].arrange(Platform.screenWidth(), Platform.screenHeight());
                                                               if(showProgress && checkpoint(100)) {
                                                                  return false;
                                                               } else {
                                                                  return true;
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   private static final void startStory() {
      // The reset switch runs loadIntro, and because returning is not set, applyNextMode also
      // rewinds the intro through resetIntro.
      switchMode(10, true);
      updateMusic();
   }

   /**
    * Adds a two-choice toggle as item 4 with action 106; its initial choice follows
    * Platform.soundLevel().
    */
   private static final void addSoundToggle(Menu menu) {
      Animation toggleIcon = new Animation(Animation.find(new int[]{131129, 131129, 131187}), false);
      menu.setToggle(4, Platform.text(268), toggleIcon, new String[]{Platform.text(265), Platform.text(264)}, null, 106);
      menu.setChoice(4, Platform.soundLevel() == 0?0:1);
   }

   /**
    * Opens the overlay dialog in slot 10 with an image row and three text rows. Menu.slide is
    * zeroed so keys are dropped until it reaches 256. skipWait stays cleared until
    * setOverlayText(String, boolean) sets it.
    */
   public static final void showOverlay(int firstText, int secondText, Animation image, int thirdText, int layout) {
      Platform.clearSoftKeys();
      if(menus[10] == null) {
         menus[10] = new Menu();
      }

      menus[10].setup(2, 4, layout);
      menus[10].align = 1;
      menus[10].setRow(0, 1, null, image, -1);
      menus[10].setRow(1, 1, Platform.text(firstText), (Image[])null, -1);
      menus[10].setRow(2, 1, Platform.text(secondText), (Image[])null, -1);
      menus[10].setRow(3, 1, Platform.text(thirdText), (Image[])null, -1);
      Platform.setSoftKey(1, 0);
      menus[10].arrange(Platform.screenWidth() * 11 / 12, Platform.screenHeight() * 3 / 5);
      menus[10].framed = true;
      menus[10].restartSlide();
      Menu.slide = 0;
      overlayActive = true;
      skipWait = false;
   }

   public static final void setOverlayText(String text, boolean continueGame) {
      menus[10].setRow(0, 1, text, (Image[])null, -1);
      menus[10].arrange(Platform.screenWidth() * 11 / 12, Platform.screenHeight() * 3 / 5);
      // Replaces row 0, which held the image, with text and lays the dialog out again. A true
      // continueGame lets mode 11 keep stepping under the overlay.
      skipWait = continueGame;
   }

   /**
    * Rebuilds menus 0 and 1 from the current language table. menus and parentMenus are replaced,
    * which drops every menu built before. A failure in Animation.loadAll() is ignored.
    */
   private static final void initMenuTables() {
      menus = new Menu[29];
      parentMenus = new int[29];

      try {
         Animation.loadAll();
      } catch (IOException ignored) {
         ;
      }

      String[][] labels = Platform.languages();
      menus[0] = new Menu();
      // Menu 0 rows follow the order of Platform.languages(), so loadLanguage can use the selected
      // index as the language number.
      menus[0].setup(0, labels.length, 3);
      menus[0].setSoftKey(0, 0);

      for(int label = 0; label < labels.length; ++label) {
         menus[0].setRow(label, 0, labels[label][0], (Image[])null, 100);
      }

      menus[0].background = 16777215;
      menus[0].highlight = 9486550;
      menus[0].wraps = false;
      menus[0].titleHeight = 0;
      menus[0].arrange(Platform.screenWidth(), Platform.screenHeight());
      menus[1] = new Menu();
      menus[1].setup(1, 2, 3);
      menus[1].setSoftKey(2, 0);
      menus[1].setSoftKey(7, 1);
      Animation questionImage = new Animation(Animation.find(new int[]{393221, 393221, 393221}), false);
      menus[1].setRow(0, 1, null, questionImage, -1);
      menus[1].setRow(1, 1, "\\n" + Platform.text(270), (Image[])null, -1);
      menus[1].background = 16777215;
      menus[1].wraps = false;
      menus[1].titleHeight = 0;
      menus[1].arrange(Platform.screenWidth(), Platform.screenHeight());
   }

   /**
    * Full startup load. initMenuTables replaces every menu, so a retry after an abort rebuilds
    * everything. initGameMenus is called without progress, and with showProgress false it skips
    * every checkpoint and returns true, so its result needs no check.
    */
   private static boolean loadGame() {
      if(checkpoint(10)) {
         return false;
      } else {
         registerCommands();
         if(checkpoint(20)) {
            return false;
         } else {
            initMenuTables();
            images = new Image[2];
            images[0] = Platform.image(65540);
            if(checkpoint(30)) {
               return false;
            } else {
               images[1] = Animation.frameImage(327706, 0, 1);
               if(checkpoint(40)) {
                  return false;
               } else {
                  initGameMenus(false);
                  if(checkpoint(50)) {
                     return false;
                  } else if(checkpoint(60)) {
                     return false;
                  } else {
                     Flight.init();
                     if(checkpoint(70)) {
                        return false;
                     } else {
                        Flight.loadBest();
                        if(checkpoint(80)) {
                           return false;
                        } else {
                           // The journey score is taken from Flight after Flight.loadBest() has
                           // run.
                           JourneyMap.layoutStages();
                           JourneyMap.setScore(Flight.getScore());
                           if(checkpoint(90)) {
                              return false;
                           } else {
                              // The journey starts fresh and then takes any saved progress.
                              JourneyMap.newJourney();
                              JourneyMap.loadProgress();
                              if(checkpoint(100)) {
                                 return false;
                              } else {
                                 return true;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Mode 13 loader. Applies the selection from menu 0 (pendingChoice 100) or from menu 7 through
    * Platform.setLanguage, saves, then rebuilds entries and menus; menus 0 and 1 are rebuilt only
    * on the 100 path.
    */
   private static boolean loadLanguage() {
      if(checkpoint(10)) {
         return false;
      } else {
         if(pendingChoice == 100) {
            // A row index of menu 0 or menu 7 is used as the language number, because both menus
            // list Platform.languages() in order.
            Platform.setLanguage(menus[0].selected);
         } else {
            Platform.setLanguage(menus[7].selected);
         }

         if(checkpoint(20)) {
            return false;
         } else {
            // The new language is saved before any menu is rebuilt.
            saveSettings();
            if(checkpoint(30)) {
               return false;
            } else if(checkpoint(40)) {
               return false;
            } else {
               registerCommands();
               if(checkpoint(50)) {
                  return false;
               } else {
                  if(pendingChoice == 100) {
                     // The rebuild of menus 0 and 1 replaces the menus array, so initGameMenus
                     // right after it fills the game slots again.
                     initMenuTables();
                  }

                  if(checkpoint(60)) {
                     return false;
                  } else {
                     initGameMenus(false);
                     if(checkpoint(70)) {
                        return false;
                     } else {
                        JourneyMap.wrapTexts();
                        if(checkpoint(80)) {
                           return false;
                        } else {
                           Flight.loadLabels();
                           if(checkpoint(90)) {
                              return false;
                           } else {
                              // Tips are recreated so their pages use the new texts.
                              tips = Platform.newTips();
                              if(checkpoint(100)) {
                                 return false;
                              } else {
                                 return true;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }
}
