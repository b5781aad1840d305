import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menus (type 0, a list of items), text screens (type 1) and the overlay dialog (type 2). Rows
 * are items (kind 0: an icon and a label, or a toggle) or text and pictures (kind 1); empty slots
 * are skipped. Icon animations are drawn centred on their point.
 */
public class h {
   public static int a_4;
   public static Font b_2;
   public int e_3;
   public boolean a_2;
   public int b_3 = 2116224;
   public int f_3 = 4227264;
   public boolean c_5 = true;
   public int d_3;
   public int c;
   public boolean b;
   private int layout;
   private boolean items;
   private int[] kinds;
   private String[] texts;
   private Image[][] pictures;
   private a[] icons;
   private int[] actions;
   private String[][] choices;
   private int[] choice;
   private String[][] lines;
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
   private int heldKey;
   private int[] pending;

   static {
      d();
   }

   public static void d() {
      b_2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      a_4 = 0;
   }

   public void a(int type, int rows, int layout) {
      this.layout = layout;
      kinds = new int[rows];
      texts = new String[rows];
      pictures = new Image[rows][];
      icons = new a[rows];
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
      e_3 = 0;
      scroll = 0;
      pending = null;
   }

   public void a(String title, Image icon, int style) {
      this.title = title;
      titleIcon = icon;
      titleStyle = style;
      d_3 = b_2.getHeight() + 6;
   }

   public void a(int command, int side) {
      softKeys[side] = command;
   }

   // Puts this menu's soft keys on the canvas.
   public void a() {
      f.clearSoftKeys();
      for(int side = 0; side < 2; ++side) {
         if(softKeys[side] >= 0) {
            f.setSoftKey(softKeys[side], side);
         }
      }
   }

   public void a(int index, int kind, String text, Image[] images, int action) {
      kinds[index] = kind;
      texts[index] = text;
      pictures[index] = images;
      icons[index] = null;
      actions[index] = action;
      choices[index] = null;
   }

   public void a(int index, int kind, String text, a icon, int action) {
      a(index, kind, text, (Image[])null, action);
      icons[index] = icon;
   }

   // A toggle item: FIRE steps its choice; a choice icon, when given, replaces the icon.
   public void a(int index, String label, a icon, String[] choices, Image[] choiceIcons, int action) {
      a(index, 0, label, choiceIcons, action);
      icons[index] = icon;
      this.choices[index] = choices;
   }

   public void d(int index, int choice) {
      this.choice[index] = choice;
   }

   public int a_4(int index) {
      return choice[index];
   }

   /**
    * Lays the rows out in a box of that size centred on the screen; text rows are wrapped to the
    * box's width less a margin.
    */
   public void b(int width, int height) {
      boxWidth = width;
      boxHeight = height;
      boxX = f.screenWidth() - width >> 1;
      boxY = f.screenHeight() - height >> 1;
      items = false;
      int y = 0;

      for(int row = 0; row < kinds.length; ++row) {
         rowTop[row] = y;
         rowHeight[row] = 0;
         if(kinds[row] == 0) {
            items = true;
            rowHeight[row] = Math.max(b_2.getHeight(), iconHeight(row)) + 4;
         } else if(kinds[row] == 1) {
            lines[row] = texts[row] == null ? new String[0] : a(texts[row], b_2, width - 12);
            rowHeight[row] = iconHeight(row) + lines[row].length * b_2.getHeight() + 2;
         }

         y += rowHeight[row];
      }

      contentHeight = y;
   }

   // Back to the first item, scrolled to the top.
   public void c() {
      scroll = 0;
      e_3 = 0;
      while(items && kinds[e_3] != 0) {
         ++e_3;
      }
   }

   // Drops held keys and restarts the opening slide.
   public void b() {
      heldKey = 0;
      a_4 = 0;
   }

   /**
    * Keys, ignored while the opening slide runs (a_4 below 256). UP and DOWN move the selection
    * or scroll a screen without items; FIRE, or the Select command (0), chooses the item, and on
    * a screen without items gives the left soft key's command.
    */
   public void c(int key, int type) {
      if(a_4 < 256) {
         return;
      }

      int code = f.keyAction(key);
      if(type == 3) {
         if(key != 0 && (key == softKeys[0] || key == softKeys[1])) {
            pending = new int[] {0, key};
            return;
         }

         code = key == 0 ? 53 : -1;
      } else if(type == 1) {
         heldKey = 0;
         return;
      }

      if(code == 50 || code == 56) {
         if(items) {
            move(code == 50 ? -1 : 1);
         } else {
            heldKey = code;
         }
      } else if(code == 53) {
         if(items) {
            if(choices[e_3] != null) {
               choice[e_3] = (choice[e_3] + 1) % choices[e_3].length;
            }

            pending = new int[] {1, actions[e_3]};
         } else if(softKeys[0] >= 0) {
            pending = new int[] {0, softKeys[0]};
         }
      }
   }

   private void move(int direction) {
      int index = e_3;
      for(int tries = 0; tries < kinds.length; ++tries) {
         index += direction;
         if(index < 0 || index >= kinds.length) {
            if(!c_5) {
               return;
            }

            index = (index + kinds.length) % kinds.length;
         }

         if(kinds[index] == 0) {
            e_3 = index;
            return;
         }
      }
   }

   /**
    * Advances the opening slide (a_4, up to 256), the animations and the scroll; returns the
    * pending result once, else null.
    */
   public int[] a_3(int elapsed) {
      a_4 = Math.min(256, a_4 + elapsed);
      for(int row = 0; row < icons.length; ++row) {
         if(icons[row] != null) {
            icons[row].play(elapsed);
         }
      }

      if(a_2) {
         DCWind.a_14.play(elapsed);
         DCWind.b_6.play(elapsed);
         DCWind.c_7.play(elapsed);
      }

      int visible = boxHeight - d_3 - b_2.getHeight();
      if(items) {
         scroll = Math.max(Math.min(scroll, rowTop[e_3]), rowTop[e_3] + rowHeight[e_3] - visible);
      } else if(heldKey != 0) {
         scroll += (heldKey == 56 ? elapsed : -elapsed) / 8;
      }

      scroll = Math.max(0, Math.min(scroll, contentHeight - visible));
      int[] result = pending;
      pending = null;
      return result;
   }

   public void a(Graphics graphics, int x, int y) {
      int width = f.screenWidth();
      int height = f.screenHeight();
      graphics.setClip(0, 0, width, height);
      if(b) {
         graphics.setColor(b_3);
         graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
         graphics.setColor(16777215);
         graphics.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
      } else if(a_2) {
         a(graphics, 0, 0, width, height, b_3, 9488624, 4);
         DCWind.c_7.draw(graphics, width * 3 / 4, height * 2 / 3);
         DCWind.b_6.draw(graphics, width * 5 / 6, height / 3);
         DCWind.a_14.draw(graphics, width / 2, height - 24);
      } else {
         graphics.setColor(b_3);
         graphics.fillRect(0, 0, width, height);
      }

      int left = x + boxX + ((256 - a_4) * width >> 8);
      int top = y + boxY;
      int colour = (b_3 >> 16 & 255) + (b_3 >> 8 & 255) + (b_3 & 255) > 384 && !a_2 ? 0 : 16777215;
      int lineHeight = b_2.getHeight();
      graphics.setFont(b_2);
      if(title != null) {
         if(titleStyle == 1) {
            graphics.setColor(f_3);
            graphics.fillRect(left, top, boxWidth, d_3 - 2);
         }

         if(titleIcon != null) {
            graphics.drawImage(titleIcon, left + 2, top + 2, 20);
         }

         graphics.setColor(colour);
         graphics.drawString(title, left + (boxWidth >> 1), top + 3, 17);
      }

      int visible = boxHeight - d_3 - lineHeight;
      graphics.setClip(left, top + d_3, boxWidth, visible);
      int rowsTop = top + d_3 - scroll;
      if((layout & 1) != 0 && contentHeight < visible) {
         rowsTop += visible - contentHeight >> 1;
      }

      boolean centred = (layout & 2) != 0 || c == 1;
      for(int row = 0; row < kinds.length; ++row) {
         int rowY = rowsTop + rowTop[row];
         int pictureHeight = iconHeight(row);
         if(kinds[row] == 0) {
            if(row == e_3) {
               graphics.setColor(f_3);
               graphics.fillRect(left + 2, rowY, boxWidth - 4, rowHeight[row] - 2);
            }

            String label = choices[row] == null ? texts[row] : texts[row] + ": " + choices[row][choice[row]];
            int iconWidth = pictureHeight == 0 ? 0 : pictureHeight + 4;
            int textX = centred ? left + (boxWidth - iconWidth - b_2.stringWidth(label) >> 1) + iconWidth : left + 6 + iconWidth;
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

      graphics.setClip(0, 0, width, height);
   }

   // The row's picture or icon animation, centred on x,y.
   private void drawPicture(Graphics graphics, int row, int x, int y) {
      if(icons[row] != null && pictures[row] == null) {
         icons[row].draw(graphics, x, y);
      } else if(pictures[row] != null) {
         graphics.drawImage(pictures[row][choices[row] == null ? 0 : choice[row]], x, y, 3);
      }
   }

   // The height of the row's picture, or of its icon animation's first part.
   private int iconHeight(int row) {
      if(pictures[row] != null) {
         return pictures[row][0].getHeight();
      } else if(icons[row] != null) {
         short[] record = icons[row].getRecord();
         return f.image(record[0] << 16 | record[icons[row].partCountIndex() + 1]).getHeight();
      }

      return 0;
   }

   /**
    * Fills a vertical gradient from one colour to the other in bands of band px.
    */
   public static void a(Graphics graphics, int x, int y, int width, int height, int from, int to, int band) {
      for(int row = 0; row < height; row += band) {
         int colour = 0;
         for(int shift = 0; shift < 24; shift += 8) {
            int start = from >> shift & 255;
            colour |= start + ((to >> shift & 255) - start) * row / height << shift;
         }

         graphics.setColor(colour);
         graphics.fillRect(x, y + row, width, Math.min(band, height - row));
      }
   }

   /**
    * Wraps text to lines no wider than width, breaking at spaces and at the two characters \n.
    */
   public static String[] a(String text, Font font, int width) {
      Vector result = new Vector();
      for(int start = 0; start <= text.length();) {
         int end = text.indexOf("\\n", start);
         if(end < 0) {
            end = text.length();
         }

         String rest = text.substring(start, end);
         do {
            int cut = rest.length();
            while(cut > 1 && font.stringWidth(rest.substring(0, cut)) > width) {
               int space = rest.lastIndexOf(' ', cut - 1);
               cut = space > 0 ? space : cut - 1;
            }

            result.addElement(rest.substring(0, cut));
            rest = rest.substring(cut).trim();
         } while(rest.length() > 0);

         start = end + 2;
      }

      String[] lines = new String[result.size()];
      result.copyInto(lines);
      return lines;
   }
}
