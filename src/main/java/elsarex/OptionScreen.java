package elsarex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class OptionScreen extends MenuCanvas {
    private boolean menuActive = false;

    private int itemCount;

    private int optionCount;

    private int selectedOption;

    private int scrollIndex;

    private String titleText;

    private String[] options;

    private int actionType;

    private boolean overlayVisible = false;

    private MenuModel overlayMenu = null;

    /**
     * 重写绘制方法, 绘制一个带菜单的选项.
     * 
     * @param g 图形对象
     */
    protected void paint(Graphics g) {
        if (menuActive) {

            int promptFontHeight;
            int lineHeight;
            int contentAreaHeight;

            int width = this.width;
            int height = this.height;

            int xPadding = width / 9;
            int yPadding = TextMeasure.getFontHeight(font);
            int promptHeight = 0;

            promptHeight = TextUtil.splitLines(this.titleText, width - 2 * xPadding, font).length;

            itemCount = promptHeight;
            optionCount = options.length;

            promptFontHeight = promptHeight;
            lineHeight = yPadding;
            contentAreaHeight = promptFontHeight + 1;

            int frameTop = (height - contentAreaHeight * lineHeight - 10) / 2;

            g.setFont(font);
            String title = titleText;
            int offsetY = scrollIndex;

            String[] opts = options;
            int selectedIdx = selectedOption;

            int frameLeft = xPadding;
            int innerHeight = height - 2 * frameTop;
            int totalFontHeight = TextMeasure.getFontHeight(g.getFont()) + 2 * 2;

            int centerY = frameTop;

            drawFrame(g, frameLeft - 4, centerY - 4,
                    width - 2 * xPadding + 8, innerHeight + 8);

            g.setColor(0);

            TextUtil.drawWrappedText(g, title, offsetY, width / 2, frameTop,
                    width - 2 * xPadding,
                    innerHeight - totalFontHeight + 1, 0x11);

            int drawX = (width - 2 * xPadding) / 4;
            int drawY = frameTop + innerHeight - totalFontHeight + 2;

            if (opts != null && opts.length > 0) {

                Font drawFont = g.getFont();
                int itemCount = opts.length;
                int fontHeight = TextMeasure.getFontHeight(drawFont);

                g.setColor(0);
                g.setClip(frameLeft, drawY, width - 2 * xPadding, fontHeight + 2);
                g.drawLine(frameLeft, drawY, frameLeft + (width - 2 * xPadding), drawY);
                drawY = drawY + 2;

                if (itemCount == 1) {
                    TextRenderer.drawText(g, opts[selectedIdx], frameLeft + (width - 2 * xPadding) / 2,
                            drawY, 0x11);
                } else if (itemCount >= 2 && selectedIdx >= 0 && selectedIdx < itemCount) {
                    int firstIndex;
                    int secondIndex;
                    if (selectedIdx < itemCount - 1) {
                        firstIndex = selectedIdx;
                        secondIndex = selectedIdx + 1;
                    } else {
                        firstIndex = selectedIdx - 1;
                        secondIndex = selectedIdx;
                    }

                    int firstWidth = TextMeasure.getStringWidth(drawFont, opts[firstIndex]);
                    int secondWidth = TextMeasure.getStringWidth(drawFont, opts[secondIndex]);
                    int combinedWidth = firstWidth + secondWidth + drawX;

                    int firstX = frameLeft + (width - 2 * xPadding) / 2 - combinedWidth / 2;
                    int secondX = firstX + firstWidth + drawX;

                    int selectedX;
                    if (selectedIdx < itemCount - 1) {
                        selectedX = firstX - 12;
                    } else {
                        selectedX = secondX - 12;
                    }

                    TextRenderer.drawText(g, opts[firstIndex], firstX, drawY, 20);
                    TextRenderer.drawText(g, opts[secondIndex], secondX, drawY, 20);
                    g.fillArc(selectedX, drawY + fontHeight / 2 - 3, 7, 7, 0, 360);
                }
            }

        } else if (overlayVisible) {
            int fontHeight;
            int optionCount;
            int overlayHeight;
            int visibleItemCount;
            String overlayTitle;
            int overlayWidth;

            int width = this.width;
            int height = this.height;

            fontHeight = TextMeasure.getFontHeight(font);
            optionCount = AppConfig.keyChars.length;

            overlayHeight = height * 17 / 20;
            visibleItemCount = overlayHeight / fontHeight - 1;
            if (visibleItemCount > overlayMenu.getCount()) {
                visibleItemCount = overlayMenu.getCount();
            }

            if (visibleItemCount > optionCount) {
                visibleItemCount = optionCount;
            }

            overlayTitle = LangLoader.langString299;

            overlayWidth = overlayMenu.computeWidth(font, 20, null,
                     false, true);
            if (overlayWidth >= width * 19 / 20) {
                overlayWidth = width * 19 / 20;
            }

            overlayHeight = fontHeight * (visibleItemCount + 1) + 8 + 2;

            int frameX = this.width / 2 - overlayWidth / 2;
            int frameY = this.height / 2 - overlayHeight / 2;

            drawFrame(g, frameX, frameY, overlayWidth, overlayHeight);

            frameX += 20;
            frameY += 4;

            Font drawFont;
            int startIndex;
            int endIndex;
            int currentY;
            int selectedIndex;

            g.setFont(font);

            selectedIndex = overlayMenu.getSelectedIndex();

            g.setColor(0x2080C0);

            TextRenderer.drawText(g, overlayTitle, this.width / 2, frameY, 0x11);

            frameY += TextMeasure.getFontHeight(font);
            currentY = frameY + 2;

            startIndex = 0;
            endIndex = visibleItemCount;
            if (selectedIndex >= visibleItemCount) {
                startIndex = selectedIndex - visibleItemCount + 1;
                endIndex = selectedIndex + 1;
            }

            for (int i = startIndex; i < endIndex; i++) {

                if (i != selectedIndex) {
                    drawFont = font;
                    g.setFont(drawFont);
                    g.setColor(0x108040);
                } else {
                    drawFont = Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_BOLD, Font.SIZE_SMALL);
                    g.setFont(drawFont);

                    g.setColor(0xE0E0E0);
                    g.fillRect(frameX - 19, currentY + 1, overlayWidth - 1,
                            TextMeasure.getFontHeight(drawFont));

                    g.setColor(0x901080);
                }

                TextRenderer.drawText(g, overlayMenu.getItem(i), frameX, currentY, 0x0);

                currentY += TextMeasure.getFontHeight(font);
            }
        }
        super.paint(g);
    }

    protected final void rebuildNumberLabels() {
        this.titleText = LangLoader.langString291;
        options = new String[] {
                LangLoader.langString8, LangLoader.langString9
        };
        actionType = 4;
        activate();
    }

    protected final void fontHeight() {
        this.titleText = LangLoader.langString290;
        options = new String[] {
                LangLoader.langString8, LangLoader.langString7
        };
        actionType = 0;
        activate();
    }

    protected final void openSelected() {
        this.titleText = "";
        options = new String[] {
                LangLoader.langString8, LangLoader.langString289
        };
        actionType = 1;
        activate();
    }

    /**
     * 随机选择一条提示文字
     */
    protected final void popLevel() {
        int r = TextUtil.randomInt(6);
        this.titleText = "";
        if (r == 0 || r == 1) {
            this.titleText = this.titleText + MenuController.captionFour;
        } else if (r == 2) {
            this.titleText = this.titleText + MenuController.captionFive;
        } else {
            this.titleText = this.titleText + LangLoader.langString222;
        }
        options = new String[] {
                LangLoader.langString7, LangLoader.langString136
        };
        actionType = 2;
        activate();
    }

    protected final void showRemovePrompt() {
        this.titleText = LangLoader.langString493;
        options = new String[] {
                LangLoader.langString543,
                LangLoader.langString136
        };
        actionType = 3;
        activate();
    }

    protected final void showExportPrompt() {
        this.titleText = LangLoader.langString544;
        options = new String[] {
                LangLoader.langString8, LangLoader.langString9
        };
        actionType = 5;
        activate();
    }

    protected final void showImportPrompt() {
        this.titleText = LangLoader.langString545;
        options = new String[] {
                LangLoader.langString8, LangLoader.langString9
        };
        actionType = 6;
        activate();
    }

    protected final void showInfo() {
        this.titleText = LangLoader.langString546;
        options = new String[] {
                LangLoader.langString8, LangLoader.langString9
        };
        actionType = -1;
        activate();
    }

    /**
     * 提示信息
     */
    protected final void showHint() {
        this.titleText = LangLoader.langString641;
        options = new String[] {
                LangLoader.langString8, LangLoader.langString9
        };
        actionType = -1;
        activate();
    }

    private void activate() {
        menuActive = true;
        this.scrollIndex = 0;
        this.selectedOption = 0;
        repaint();
    }

    public final void setTitleText(String text) {
        this.titleText = text;
    }

    /**
     * 标题按键.
     * 
     * @param keyCode 按键
     */
    protected void keyPressed(int keyCode) {
        if (menuActive) {
            int itemCount = this.itemCount;
            int optionCount = this.optionCount;

            if (keyCode == AppConfig.keyCode1) {
                scrollIndex--;
                if (scrollIndex < 0) {
                    scrollIndex = 0;
                }
            } else if (keyCode == AppConfig.keyCode2) {
                scrollIndex++;
                if (scrollIndex > itemCount - 1) {
                    scrollIndex = itemCount - 1;
                }
            } else if (keyCode == AppConfig.keyCode3) {

                selectedOption = (selectedOption + optionCount - 1) % optionCount;

            } else if (keyCode == AppConfig.keyCode4) {

                selectedOption = (selectedOption + 1) % optionCount;

            } else if (keyCode == AppConfig.keyCode5) {
                if (selectedOption == 0) {
                    confirmSelection();
                } else if (selectedOption == 1) {
                    cancelSelection();
                } else {
                    menuActive = false;
                }
            } else if (keyCode == AppConfig.keyCode6) {
                confirmSelection();
            } else if (keyCode == AppConfig.keyCode7) {
                cancelSelection();
            }
            repaint();
        } else if (overlayVisible) {
            if (overlayMenu != null) {
                if (keyCode == AppConfig.keyCode1) {
                    overlayMenu.selectPrevious();
                } else if (keyCode == AppConfig.keyCode2) {
                    overlayMenu.selectNext();
                } else {
                    if (keyCode == AppConfig.keyCode7) {

                        overlayVisible = false;
                    } else if (keyCode == AppConfig.keyCode6 ||
                            keyCode == AppConfig.keyCode5) {

                        onMenuAction(overlayMenu, overlayMenu.getSelectedIndex());
                    }
                }
            }
        } else {
            super.keyPressed(keyCode);
        }
    }

    private void confirmSelection() {
        if (actionType == 0) {
            onMenuAction(null, 1);
            onMenuAction(null, 0);
        } else if (actionType == 1) {
            onMenuAction(null, 4);
        } else if (actionType == 2) {

            onMenuAction(null, 0);
        } else if (actionType == 3) {
            onMenuAction(null, 3);
        } else if (actionType == 4) {
            onMenuAction(null, 1);
            onMenuAction(null, 0);
        } else if (actionType == 5) {
            onMenuAction(null, 5);
        } else if (actionType == 6) {
            onMenuAction(null, 6);
        } else if (actionType == 7) {
            onMenuAction(null, 7);
        }

        menuActive = false;
    }

    private void cancelSelection() {
        if (actionType == 0) {
            onMenuAction(null, 0);
        } else if (actionType == 1) {
            onMenuAction(null, 1);
        } else if (actionType == 3) {
            onMenuAction(null, 2);
        }
        menuActive = false;
    }

    protected abstract void onMenuAction(MenuModel menu, int action);

    public final boolean isActive() {
        return menuActive;
    }

    public final boolean isOverlayVisible() {
        return overlayVisible;
    }

    public final void showOverlay() {
        overlayVisible = true;
    }

    public final void hideOverlay() {
        overlayVisible = false;
    }

    public final void deactivate() {
        menuActive = false;
    }

    public final void setMenuItems(String[] items) {
        if (overlayMenu == null) {
            overlayMenu = new MenuModel(0, new String[0]);
        }

        overlayMenu.setItems(items);
    }

    /**
     * 绘制一个外边框.
     * 
     * @param left   左边界
     * @param top    上边界
     * @param width  宽度
     * @param height 高度
     */
    private static void drawFrame(Graphics g, int left, int top,
            int width, int height) {
        g.setColor(0xB0B0B0);
        g.drawRect(left + 2, top - 1, width - 1, height);

        g.setColor(0x505050);
        g.drawRect(left, top, width, height + 1);
        g.setColor(0xF3F3F3);
        g.fillRect(left + 1, top + 1, width - 1, height);
    }
}
