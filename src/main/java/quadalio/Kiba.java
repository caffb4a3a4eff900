/*
 * Redraws a red circle twice per second and plays two pitches each frame.
 */
package quadalio;

import quadalio.tonspieler.TonspielerPlay;

import processing.core.PApplet;

public class Kiba extends PApplet {

    TonspielerPlay player = new TonspielerPlay();

    int i=0;

    public void setup() {
        size(500,500);
        frameRate(2f);
    }

    public void draw() {
        fill(255f, 0f, 0f);

        ellipse(50, 50, 80, 80);

        player.spieleTon(48+i*2);
        player.spieleTon(52+i*2);
        i++;
        // Wraps i to 0..9: pitches climb 48/52 to 66/70, then restart.
        i%=10;

    }


}
