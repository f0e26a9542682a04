/*
 * Keeps a menu's labels together with per-item sub-menu, icon and check arrays that setItems sizes
 * to the label count, plus a selection cursor that wraps at both ends. Because setItems rebuilds
 * those arrays and resets the check mode to 0, sub-menus and checks must be set after it. Checks
 * follow a mode: 0 ignores them, 1 keeps exactly one item checked, 2 flips items independently.
 * computeWidth measures the widest item and caches it, and changing a label, the list or a check
 * resets the cache to -1 so the next call measures again.
 */
package elsarex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Data model of a popup menu: item labels, optional sub-menus, check marks
// and a cached maximum item width.
public final class MenuModel {
   /**
    * Stored as passed, not copied, and getItems returns this same array.
    */
   private String[] items;
   private MenuModel[] subMenus;
   private Image[] icons;
   private int selectedIndex;
   /**
    * Number of usable items, 0 for a null or empty array; every index check tests against it.
    */
   private int count;
   private int padding;
   /**
    * -1 marks the width as not measured yet.
    */
   private int cachedWidth;
   private boolean[] checked;
   /**
    * 0: checks off, 1: single check, 2: independent toggles; setItems resets it to 0.
    */
   private int selectionMode;

   public MenuModel(int padding, String[] labels) {
      this.padding = padding;
      this.setItems(labels);
   }

   public final void setItem(int index, String label) {
      if(index >= 0 && index < this.count && this.items != null && index < this.items.length) {
         this.items[index] = label;
      }

      this.cachedWidth = -1;
   }

   public final String getItem(int index) {
      return index >= 0 && index < this.count && this.items != null && index < this.items.length?this.items[index]:null;
   }

   public final void setItems(String[] labels) {
      this.items = labels;
      if(this.items != null && this.items.length > 0) {
         this.count = this.items.length;
      } else {
         this.count = 0;
      }

      this.subMenus = new MenuModel[this.count];

      int i;
      for(i = 0; i < this.count; ++i) {
         this.subMenus[i] = null;
      }

      this.checked = new boolean[this.count];

      for(i = 0; i < this.count; ++i) {
         this.checked[i] = false;
      }

      this.selectionMode = 0;
      this.icons = new Image[this.count];

      for(i = 0; i < this.count; ++i) {
         this.icons[i] = null;
      }

      this.cachedWidth = -1;
   }

   public final String[] getItems() {
      return this.items;
   }

   public final void setSubMenu(int index, MenuModel subMenu) {
      if(index >= 0 && index < this.count && this.subMenus != null && index < this.subMenus.length) {
         this.subMenus[index] = subMenu;
      }

   }

   public final boolean hasSubMenu(int index) {
      return index >= 0 && index < this.count && this.subMenus != null && index < this.subMenus.length && this.subMenus[index] != null;
   }

   public final MenuModel getSubMenu(int index) {
      return this.hasSubMenu(index)?this.subMenus[index]:null;
   }

   public final void setSelectedIndex(int index) {
      if(index >= 0 && index < this.count && this.items != null && index < this.items.length) {
         this.selectedIndex = index;
      }

   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   public final int getPadding() {
      return this.padding;
   }

   public final int getCount() {
      return this.count;
   }

   public final void selectPrevious() {
      if(this.count != 0) {
         // Wraps below zero: with 3 items, index 0 becomes (0 - 1 + 3) % 3 = 2.
         this.selectedIndex = (this.selectedIndex - 1 + this.count) % this.count;
      }
   }

   public final void selectNext() {
      if(this.count != 0) {
         // With 3 items, index 2 becomes (2 + 1 + 3) % 3 = 0; the added count does not change the
         // result.
         this.selectedIndex = (this.selectedIndex + 1 + this.count) % this.count;
      }
   }

   // The argument is ignored; the mode is always set to single selection.
   public final void setSingleSelectMode(int mode) {
      this.selectionMode = 1;
   }

   public final boolean isChecked(int index) {
      // Mode 0 always answers false, so computeWidth then adds no check width.
      return index >= 0 && index < this.count && this.checked != null && index < this.checked.length?this.selectionMode != 0 && this.checked[index]:false;
   }

   public final void toggleChecked(int index) {
      if(index >= 0 && index < this.count && this.checked != null && index < this.checked.length) {
         // Single mode clears every mark first, so toggling an already checked item leaves it
         // checked.
         if(this.selectionMode == 1) {
            for(int i = 0; i < this.count; ++i) {
               this.checked[i] = false;
            }

            this.checked[index] = true;
         } else if(this.selectionMode == 2) {
            this.checked[index] = !this.checked[index];
         }

         if(this.selectionMode != 0) {
            this.cachedWidth = -1;
         }
      }
   }

   public final int computeWidth(Font font, int margin, int[] extraWidths, boolean force, boolean useTextMeasure) {
      // force re-measures even when a cached value exists.
      if(this.cachedWidth == -1 || force) {
         int maxWidth = 0;
         String[] labels = this.items;
         int itemCount = this.count;
         int markSize;
         if(useTextMeasure) {
            // Half the font height, rounded down: a height of 13 gives 26 / 4 = 6, and 14 gives 7,
            // which becomes 8 below.
            markSize = (TextMeasure.getFontHeight(font) << 1) / 4;
         } else {
            markSize = (font.getHeight() << 1) / 4;
         }

         // round up to an even size
         int markWidth = markSize + markSize % 2;

         for(int i = 0; i < itemCount; ++i) {
            int width;
            if(labels[i] != null) {
               if(useTextMeasure) {
                  width = TextMeasure.getStringWidth(font, labels[i]);
               } else {
                  width = font.stringWidth(labels[i]);
               }

               // A sub-menu and a check add the same single markWidth, never both.
               if(this.hasSubMenu(i)) {
                  width += markWidth;
               } else if(this.isChecked(i)) {
                  width += markWidth;
               }

               width += margin << 1;
            } else {
               // A null label still takes the margin on both sides.
               width = margin << 1;
            }

            // extraWidths may be null or shorter than the list; missing entries add nothing.
            if(extraWidths != null && i < extraWidths.length) {
               width += extraWidths[i];
            }

            if(width > maxWidth) {
               maxWidth = width;
            }
         }

         this.cachedWidth = maxWidth;
      }

      return this.cachedWidth;
   }
}
