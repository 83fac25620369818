/*
 * Stand-in for the maker's sprite library (com.motionstudio), which no registry serves. It is
 * written from the game's own calls and holds only what they use. The .anu format is this
 * replacement's own: whitespace-separated numbers, '#' starting a comment to the line's end.
 * First the frame count, then six numbers a frame: x, y, width and height on the sheet, and the
 * x and y offsets at which it is drawn from the sprite's position. Then the animation (state)
 * count, and for each a length followed by that many frame numbers, one a tick.
 */
package com.motionstudio;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class AnimationResource {

    final Image image;
    final int[][] frames;
    final int[][] states;
    private int[] numbers = new int[64];
    private int next;

    /**
     * The flag is false at every call; this replacement gives it no meaning.
     */
    public AnimationResource(String path, Image image, boolean flag) {
        this.image = image;
        try {
            readNumbers(path);
        } catch (Exception ex) {
            throw new RuntimeException("Error in reading animation " + path + " " + ex);
        }
        frames = new int[take()][6];
        for (int f = 0; f < frames.length; f++) {
            for (int i = 0; i < 6; i++) {
                frames[f][i] = take();
            }
        }
        states = new int[take()][];
        for (int s = 0; s < states.length; s++) {
            states[s] = new int[take()];
            for (int i = 0; i < states[s].length; i++) {
                states[s][i] = take();
            }
        }
    }

    private int take() {
        return numbers[next++];
    }

    private void readNumbers(String path) throws Exception {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new Exception("no such resource");
        }
        int count = 0;
        int value = 0;
        boolean inNumber = false;
        boolean negative = false;
        boolean comment = false;
        for (int c = in.read();; c = in.read()) {
            if (c >= '0' && c <= '9' && !comment) {
                value = value * 10 + c - '0';
                inNumber = true;
                continue;
            }
            if (inNumber) {
                if (count == numbers.length) {
                    int[] grown = new int[count * 2];
                    System.arraycopy(numbers, 0, grown, 0, count);
                    numbers = grown;
                }
                numbers[count++] = negative ? -value : value;
            }
            if (c == -1) {
                break;
            }
            value = 0;
            inNumber = false;
            negative = c == '-' && !comment;
            if (c == '#') {
                comment = true;
            } else if (c == '\n') {
                comment = false;
            }
        }
        in.close();
    }
}
