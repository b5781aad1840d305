/*
 * Builds one box of rows and drives it. setup allocates the per-row arrays and marks every slot
 * empty, setTitle, setRow, setToggle and setSoftKey fill them, and arrange must then run before
 * update, resetSelection or paint, since those read the row positions and the items flag it
 * computes. keyEvent only records a pending result; update advances the shared opening slide and
 * the scroll and hands that result back once; paint draws from the same state. The static slide
 * and font are shared by every menu and by the other screens that draw text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menus (type 0, a list of items), text screens (type 1) and the overlay dialog (type 2). Rows
 * are items (kind 0: an icon and a label, or a toggle) or text and pictures (kind 1); empty slots
 * are skipped. Icon animations are drawn centred on their point.
 */
public class Menu {
   /**
    * Runs 0..256 as a fraction of 256: paint shifts the box right by (256 - slide) * width >> 8,
    * so at 0 it sits a full screen width off, at 128 half of one.
    */
   public static int slide;
   public static Font font;
   public int selected;
   public boolean sky;
   public int background = 2116224;
   public int highlight = 4227264;
   public boolean wraps = true;
   public int titleHeight;
   public int align;
   public boolean framed;
   /**
    * Bit 1 centres short content vertically in the visible area; bit 2 centres row text
    * horizontally.
    */
   private int layout;
   private boolean items;
   private int[] kinds;
   private String[] texts;
   private Image[][] pictures;
   private Animation[] icons;
   private int[] actions;
   private String[][] choices;
   /**
    * For a toggle row, the index into its choices and into its pictures.
    */
   private int[] choice;
   private String[][] lines;
   /**
    * Row tops relative to the content's top; empty slots get height 0, so they take no space.
    */
   private int[] rowTop;
   private int[] rowHeight;
   private int contentHeight;
   private String title;
   private Image titleIcon;
   private int titleStyle;
   private int[] softKeys = new int[2];
   private int boxX;
   private int boxY;
   private int boxWidth;
   private int boxHeight;
   private int scroll;
   /**
    * KEY_NUM2 or KEY_NUM8 while held on a screen without items; update turns it into scrolling.
    */
   private int heldKey;
   /**
    * {0, command} for a soft key or {1, action} for a chosen item; null when nothing waits.
    */
   private int[] pending;

   static {
      // Loaded at class load, so static users of font work before any menu exists.
      loadFont();
   }

   public static void loadFont() {
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      slide = 0;
   }

   /**
    * Reallocates every row array, so all rows must be set again; kind -1 marks an empty slot that
    * arrange and paint skip.
    */
   public void setup(int type, int rows, int layout) {
      this.layout = layout;
      kinds = new int[rows];
      texts = new String[rows];
      pictures = new Image[rows][];
      icons = new Animation[rows];
      actions = new int[rows];
      choices = new String[rows][];
      choice = new int[rows];
      lines = new String[rows][];
      rowTop = new int[rows];
      rowHeight = new int[rows];
      for(int row = 0; row < rows; ++row) {
         kinds[row] = -1;
      }

      softKeys[0] = -1;
      softKeys[1] = -1;
      selected = 0;
      scroll = 0;
      pending = null;
   }

   public void setTitle(String title, Image icon, int style) {
      this.title = title;
      titleIcon = icon;
      titleStyle = style;
      titleHeight = font.getHeight() + 6;
   }

   public void setSoftKey(int command, int side) {
      softKeys[side] = command;
   }

   // Puts this menu's soft keys on the canvas.
   public void showSoftKeys() {
      Platform.clearSoftKeys();
      for(int side = 0; side < 2; ++side) {
         if(softKeys[side] >= 0) {
            Platform.setSoftKey(softKeys[side], side);
         }
      }
   }

   public void setRow(int index, int kind, String text, Image[] images, int action) {
      kinds[index] = kind;
      texts[index] = text;
      pictures[index] = images;
      // Clearing icon and choices lets a slot be reused without keeping an earlier row's animation
      // or toggle.
      icons[index] = null;
      actions[index] = action;
      choices[index] = null;
   }

   public void setRow(int index, int kind, String text, Animation icon, int action) {
      setRow(index, kind, text, (Image[])null, action);
      // Set after the delegated call, which clears icons.
      icons[index] = icon;
   }

   // A toggle item: FIRE steps its choice; a choice icon, when given, replaces the icon.
   public void setToggle(int index, String label, Animation icon, String[] choices, Image[] choiceIcons, int action) {
      // The choice icons become the row's pictures, so drawPicture shows pictures[row][choice] and
      // the animation only when none are given.
      setRow(index, 0, label, choiceIcons, action);
      icons[index] = icon;
      this.choices[index] = choices;
   }

   public void setChoice(int index, int choice) {
      this.choice[index] = choice;
   }

   public int getChoice(int index) {
      return choice[index];
   }

   /**
    * Lays the rows out in a box of that size centred on the screen; text rows are wrapped to the
    * box's width less a margin.
    */
   public void arrange(int width, int height) {
      boxWidth = width;
      boxHeight = height;
      // Subtraction binds before the shift: a 240 px screen and a 200 px box give boxX 20.
      boxX = Platform.screenWidth() - width >> 1;
      boxY = Platform.screenHeight() - height >> 1;
      items = false;
      int y = 0;

      for(int row = 0; row < kinds.length; ++row) {
         rowTop[row] = y;
         rowHeight[row] = 0;
         if(kinds[row] == 0) {
            items = true;
            // An item row is as tall as its text or picture plus 4; with a 14 px font and no
            // picture, 18.
            rowHeight[row] = Math.max(font.getHeight(), iconHeight(row)) + 4;
         } else if(kinds[row] == 1) {
            // Wrapped to width - 12, matching the 6 px left margin paint uses.
            lines[row] = texts[row] == null ? new String[0] : wrapText(texts[row], font, width - 12);
            // Three wrapped lines of a 14 px font and no picture make a row of 44 px.
            rowHeight[row] = iconHeight(row) + lines[row].length * font.getHeight() + 2;
         }

         y += rowHeight[row];
      }

      contentHeight = y;
   }

   // Back to the first item, scrolled to the top.
   public void resetSelection() {
      scroll = 0;
      selected = 0;
      // Ends because items is only true when some row has kind 0; needs arrange first.
      while(items && kinds[selected] != 0) {
         ++selected;
      }
   }

   // Drops held keys and restarts the opening slide.
   public void restartSlide() {
      heldKey = 0;
      slide = 0;
   }

   /**
    * Keys, ignored while the opening slide runs (slide below 256). UP and DOWN move the selection
    * or scroll a screen without items; FIRE, or the Select command (0), chooses the item, and on
    * a screen without items gives the left soft key's command.
    */
   public void keyEvent(int key, int type) {
      if(slide < 256) {
         return;
      }

      int code = Platform.keyAction(key);
      if(type == 3) {
         // A command of 0 is never a soft-key result here: it falls through and acts as FIRE.
         if(key != 0 && (key == softKeys[0] || key == softKeys[1])) {
            pending = new int[] {0, key};
            return;
         }

         // Any other command that is not one of the two soft keys becomes -1 and does nothing.
         code = key == 0 ? Canvas.KEY_NUM5 : -1;
      } else if(type == 1) {
         heldKey = 0;
         return;
      }

      if(code == Canvas.KEY_NUM2 || code == Canvas.KEY_NUM8) {
         if(items) {
            move(code == Canvas.KEY_NUM2 ? -1 : 1);
         } else {
            heldKey = code;
         }
      } else if(code == Canvas.KEY_NUM5) {
         if(items) {
            if(choices[selected] != null) {
               // The choice steps before the result is built, so a caller reading getChoice sees
               // the new one; with 3 choices, 2 steps to 0.
               choice[selected] = (choice[selected] + 1) % choices[selected].length;
            }

            pending = new int[] {1, actions[selected]};
         } else if(softKeys[0] >= 0) {
            pending = new int[] {0, softKeys[0]};
         }
      }
   }

   private void move(int direction) {
      int index = selected;
      // At most one pass over the rows, skipping non-items; with no other item the selection lands
      // back on itself.
      for(int tries = 0; tries < kinds.length; ++tries) {
         index += direction;
         if(index < 0 || index >= kinds.length) {
            // Without wrapping, a move past either end leaves the selection unchanged.
            if(!wraps) {
               return;
            }

            index = (index + kinds.length) % kinds.length;
         }

         if(kinds[index] == 0) {
            selected = index;
            return;
         }
      }
   }

   /**
    * Advances the opening slide (slide, up to 256), the animations and the scroll; returns the
    * pending result once, else null.
    */
   public int[] update(int elapsed) {
      slide = Math.min(256, slide + elapsed);
      for(int row = 0; row < icons.length; ++row) {
         if(icons[row] != null) {
            icons[row].play(elapsed);
         }
      }

      if(sky) {
         DCWind.gliderAnim.play(elapsed);
         DCWind.gustAnim.play(elapsed);
         DCWind.cloudAnim.play(elapsed);
      }

      // One line's height below the title band stays out of the scrolled area.
      int visible = boxHeight - titleHeight - font.getHeight();
      if(items) {
         // Keeps the selected row wholly in view: rowTop 100, height 18, visible 80 and scroll 0
         // give scroll 38.
         scroll = Math.max(Math.min(scroll, rowTop[selected]), rowTop[selected] + rowHeight[selected] - visible);
      } else if(heldKey != 0) {
         // Integer division per frame: 16 ms scrolls 2 px, a step under 8 ms none.
         scroll += (heldKey == Canvas.KEY_NUM8 ? elapsed : -elapsed) / 8;
      }

      // The max runs last, so content shorter than the visible area always ends at scroll 0.
      scroll = Math.max(0, Math.min(scroll, contentHeight - visible));
      int[] result = pending;
      pending = null;
      return result;
   }

   public void paint(Graphics graphics, int x, int y) {
      int width = Platform.screenWidth();
      int height = Platform.screenHeight();
      graphics.setClip(0, 0, width, height);
      if(framed) {
         graphics.setColor(background);
         graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
         graphics.setColor(16777215);
         graphics.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
      } else if(sky) {
         fillGradient(graphics, 0, 0, width, height, background, 9488624, 4);
         DCWind.cloudAnim.draw(graphics, width * 3 / 4, height * 2 / 3);
         DCWind.gustAnim.draw(graphics, width * 5 / 6, height / 3);
         DCWind.gliderAnim.draw(graphics, width / 2, height - 24);
      } else {
         graphics.setColor(background);
         graphics.fillRect(0, 0, width, height);
      }

      int left = x + boxX + ((256 - slide) * width >> 8);
      int top = y + boxY;
      // Dark text only on a plain light background (channel sum over 384), for example 0xC0C0C0
      // sums to 576; a sky always gets white.
      int colour = (background >> 16 & 255) + (background >> 8 & 255) + (background & 255) > 384 && !sky ? 0 : 16777215;
      int lineHeight = font.getHeight();
      graphics.setFont(font);
      if(title != null) {
         if(titleStyle == 1) {
            graphics.setColor(highlight);
            graphics.fillRect(left, top, boxWidth, titleHeight - 2);
         }

         if(titleIcon != null) {
            graphics.drawImage(titleIcon, left + 2, top + 2, 20);
         }

         graphics.setColor(colour);
         graphics.drawString(title, left + (boxWidth >> 1), top + 3, 17);
      }

      int visible = boxHeight - titleHeight - lineHeight;
      // Rows are clipped between the title band and the reserved line at the bottom.
      graphics.setClip(left, top + titleHeight, boxWidth, visible);
      int rowsTop = top + titleHeight - scroll;
      if((layout & 1) != 0 && contentHeight < visible) {
         // Visible 100 and content 60 push the rows down by 20.
         rowsTop += visible - contentHeight >> 1;
      }

      boolean centred = (layout & 2) != 0 || align == 1;
      for(int row = 0; row < kinds.length; ++row) {
         int rowY = rowsTop + rowTop[row];
         int pictureHeight = iconHeight(row);
         if(kinds[row] == 0) {
            if(row == selected) {
               graphics.setColor(highlight);
               graphics.fillRect(left + 2, rowY, boxWidth - 4, rowHeight[row] - 2);
            }

            String label = choices[row] == null ? texts[row] : texts[row] + ": " + choices[row][choice[row]];
            // The picture slot is as wide as the picture is tall, plus 4 px gap.
            int iconWidth = pictureHeight == 0 ? 0 : pictureHeight + 4;
            int textX = centred ? left + (boxWidth - iconWidth - font.stringWidth(label) >> 1) + iconWidth : left + 6 + iconWidth;
            // Centres the picture in the slot just left of the text and on the row's height less
            // its 2 px gap.
            drawPicture(graphics, row, textX - iconWidth + (pictureHeight >> 1), rowY + (rowHeight[row] - 2 >> 1));
            graphics.setColor(colour);
            graphics.drawString(label, textX, rowY + (rowHeight[row] - 2 - lineHeight >> 1), 20);
         } else if(kinds[row] == 1) {
            drawPicture(graphics, row, left + (boxWidth >> 1), rowY + (pictureHeight >> 1));
            graphics.setColor(colour);
            for(int line = 0; line < lines[row].length; ++line) {
               int lineY = rowY + pictureHeight + line * lineHeight;
               if(centred) {
                  graphics.drawString(lines[row][line], left + (boxWidth >> 1), lineY, 17);
               } else {
                  graphics.drawString(lines[row][line], left + 6, lineY, 20);
               }
            }
         }
      }

      // Restores the full-screen clip for whatever is drawn after the menu.
      graphics.setClip(0, 0, width, height);
   }

   // The row's picture or icon animation, centred on x,y.
   private void drawPicture(Graphics graphics, int row, int x, int y) {
      if(icons[row] != null && pictures[row] == null) {
         icons[row].draw(graphics, x, y);
      } else if(pictures[row] != null) {
         // Anchor 3 is HCENTER | VCENTER, so the image is centred on x,y.
         graphics.drawImage(pictures[row][choices[row] == null ? 0 : choice[row]], x, y, 3);
      }
   }

   // The height of the row's picture, or of its icon animation's first part.
   private int iconHeight(int row) {
      if(pictures[row] != null) {
         // All choices of a toggle are sized by the first picture.
         return pictures[row][0].getHeight();
      } else if(icons[row] != null) {
         short[] record = icons[row].getRecord();
         // partCountIndex() + 1 is the first part's image slot in the current frame, combined with
         // the record's pack in its upper 16 bits.
         return Platform.image(record[0] << 16 | record[icons[row].partCountIndex() + 1]).getHeight();
      }

      return 0;
   }

   /**
    * Fills a vertical gradient from one colour to the other in bands of band px.
    */
   public static void fillGradient(Graphics graphics, int x, int y, int width, int height, int from, int to, int band) {
      for(int row = 0; row < height; row += band) {
         graphics.setColor(blend(from, to, row, height));
         // The last band is cut to fit: height 10 with band 4 gives bands at 0, 4 and 8, the last
         // 2 px tall.
         graphics.fillRect(x, y + row, width, Math.min(band, height - row));
      }
   }

   // The colour part/whole of the way from one colour to the other, each channel on its own.
   public static int blend(int from, int to, int part, int whole) {
      int colour = 0;
      for(int shift = 0; shift < 24; shift += 8) {
         int start = from >> shift & 255;
         // Addition binds before the shift; part 0 gives from, part equal to whole gives to, and
         // blue from 0 to 255 at 1 of 4 gives 63.
         colour |= start + ((to >> shift & 255) - start) * part / whole << shift;
      }

      return colour;
   }

   /**
    * Wraps text to lines no wider than width, breaking at spaces and at the two characters \n.
    */
   public static String[] wrapText(String text, Font font, int width) {
      Vector result = new Vector();
      for(int start = 0; start <= text.length();) {
         // The marker is a backslash followed by n, two characters, which start = end + 2 steps
         // over.
         int end = text.indexOf("\\n", start);
         if(end < 0) {
            end = text.length();
         }

         String rest = text.substring(start, end);
         // An empty segment, such as empty text or text ending in the marker, still adds one empty
         // line.
         do {
            int cut = rest.length();
            while(cut > 1 && font.stringWidth(rest.substring(0, cut)) > width) {
               int space = rest.lastIndexOf(' ', cut - 1);
               // Breaks at the last space before cut; with no space past index 0 it drops one
               // character at a time, and stops at 1 so a too-wide character still gets its own
               // line.
               cut = space > 0 ? space : cut - 1;
            }

            result.addElement(rest.substring(0, cut));
            // Trimming drops the space the line broke at and any leading spaces of the next line.
            rest = rest.substring(cut).trim();
         } while(rest.length() > 0);

         start = end + 2;
      }

      String[] lines = new String[result.size()];
      result.copyInto(lines);
      return lines;
   }
}
