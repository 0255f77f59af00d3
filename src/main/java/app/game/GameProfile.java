/*
 * Keeps one player's profile and converts it to and from a fixed 20000-byte big-endian record. The
 * record also carries the Settings sound and music flags and GameClient's two text lists.
 * serialize builds the record and saveToFile writes it. deserialize overwrites this object's
 * fields and those shared values.
 */
package app.game;

import android.content.Context;

import app.render.Game;

import game.Settings;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public final class GameProfile {

    public String playerName;

    public int phase;

    public int playerId;

    public int score;

    public int oneTimeFlags;

    public int watchedBattleId;

    public int wins;
	
    public int streak;
    
    public int stage;
     
    public int losses;
     
    public int hits;
     
    public int misses;
     
    public int combo;

    public int playerLevel;

    public int speed;

    public int coinBalance;

    public boolean enabled;

    public String tag;

    public long totalTime;

    public long elapsedTime;

    public long startTime;
	
    public BadgeCounts extras;
	
    /**
     * stats is not created here, and reset writes into it, so it must be set first.
     */
    public Bounds stats;
    
    /**
     * playerId, losses, hits, misses, combo and stage are left unchanged. The nonzero defaults are
     * coinBalance 1000, playerLevel 1 and speed 20.
     */
    public final void reset() {
	    this.enabled = false;
	    this.oneTimeFlags = 0;
	    this.score = 0;
	    this.coinBalance = 1000;
	    this.watchedBattleId = 0;
	    this.playerLevel = 1;
	    this.streak = 0;
	    this.wins = 0;
	    this.phase = 0;
	    this.speed = 20;
	    this.stats.top = 0;
	    this.stats.left = 0;
	    this.stats.bottom = 0;
	    this.stats.right = 0;
	}
    
    /**
     * Fixed 20000-byte record in this order: int 1, playerId, score, name bytes, oneTimeFlags, sound and
     * music as 1 or 0, watchedBattleId, card version, then two counted lists. Bytes left over stay zero.
     */
    public final byte[] serialize() {
        // Content past 20000 bytes makes a put throw, and the catch turns that into a null result.
        byte[] b = new byte[20000];
        ByteBuffer buf = ByteBuffer.wrap(b);
        buf.position(0);
        // A leading marker int 1, which deserialize reads and discards.
        buf.putInt(1);
        buf.putInt(this.playerId);
        buf.putInt(this.score);
        
        try {
            // The name is written without a length, while deserialize reads exactly 16 bytes, so
            // the layout matches only for a 16-byte UTF-8 name.
            byte[] name = this.playerName.getBytes("UTF-8");
        
            buf.put(name);
            buf.putInt(this.oneTimeFlags);
            
            buf.putInt(Settings.soundEnabled ? 1 : 0);
            buf.putInt(Settings.musicEnabled ? 1 : 0);
			buf.putInt(this.watchedBattleId);
			
			buf.putInt(GameClient.cardVersion);
			int cardCount = GameClient.cardDescriptions.size();
			buf.putInt(cardCount);
			// Each entry is id, byte length, then UTF-8 bytes: a 10-byte text takes 4 + 4 + 10 =
			// 18 bytes.
			for (int i=0; i<cardCount; i++) {
				StringEntry ce = (StringEntry) GameClient.cardDescriptions.get(i);
				byte[] cd = ce.text.getBytes("UTF-8");
				buf.putInt(ce.id);
				buf.putInt(cd.length);
				buf.put(cd);
			}
			
			int cardAltCount = GameClient.abilityTexts.size();
			buf.putInt(cardAltCount);
			for (int i=0; i<cardAltCount; i++) {
				StringEntry ce = (StringEntry) GameClient.abilityTexts.get(i);
				byte[] cd = ce.text.getBytes("UTF-8");
				buf.putInt(ce.id);
				buf.putInt(cd.length);
				buf.put(cd);	
			}
            
        } catch (Exception e) {
			// Any failure, such as overflow or a null name or text, returns null rather than a
			// partial record.
			return null;	    
        }
        
        return b;
    }
    
    public final void deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        
        buf.position(0);
        buf.getInt();
        
        this.playerId = buf.getInt();
        this.score = buf.getInt();
        try {
            byte[] name = new byte[16];
            
            // Trailing bytes past the encoded name, such as zero padding, become part of the
            // string.
            buf.get(name, 0, 16);
            this.playerName = new String(name, "UTF-8");

            this.oneTimeFlags = buf.getInt();
            Settings.soundEnabled = buf.getInt() == 1;
            Settings.musicEnabled = buf.getInt() == 1;
            this.watchedBattleId = buf.getInt();
			
			// Each list is cleared before reading, so it is replaced, not extended. A failure part
			// way leaves only the entries read so far.
			GameClient.cardDescriptions.clear();
			GameClient.cardVersion = buf.getInt();
			int count = buf.getInt();
			for (int i=0; i<count; i++) {
				StringEntry card = new StringEntry();
				card.id = buf.getInt();
				int size = buf.getInt();
				byte[] text = new byte[size];
				buf.get(text, 0, size);
				card.text = new String(text, "UTF-8");
				
				GameClient.cardDescriptions.add(card);
			}
			
			GameClient.abilityTexts.clear();
			count = buf.getInt();
			for (int i=0; i<count; i++) {
				StringEntry card = new StringEntry();
				card.id = buf.getInt();
				int size = buf.getInt();
				byte[] text = new byte[size];
				buf.get(text, 0, size);
				card.text = new String(text, "UTF-8");
				
				GameClient.abilityTexts.add(card);
			}
        } catch (Exception e) {
			// Only the name is blanked here; fields, flags and list entries already read keep
			// their new values.
			this.playerName = "";
        }
    }
    
    public final void saveToFile() {
        try {
            byte[] b = this.serialize();
            // When serialize returns null, nothing is written and any existing file stays as it
            // was.
            if (b != null) {
                // Always writes all 20000 bytes. MODE_PRIVATE replaces any existing file. The
                // stream is closed even when the write fails.
                try (FileOutputStream fos = Game.activity.openFileOutput("sc_profile.pro", Context.MODE_PRIVATE)) {
                    fos.write(b, 0, 20000);
                }
			}
        } catch (Exception e) {
        }
    }
}
