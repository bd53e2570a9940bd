/*
 * Keeps all player state in static fields and works on it directly: a 42-slot item array that
 * serves as the inventory, the hotbar (slots 1 to 6) and an 18-slot work area reused by every
 * screen; position and speed advanced by perstep; and sprite, armor-overlay and HUD drawing. openr
 * runs one screen as a modal loop over that array. On entry it loads chest contents from a file,
 * worn armor from _arm1 to _arm4, or a listing page. On exit it saves them or gives leftover items
 * back through additem. Crafting compares the 3x3 grid slots through ci and its shape helpers,
 * first match wins. Until persload runs, the images set here are 1x1 placeholders.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has no instance state; every member is static, so the player, the slots and any open screen
 * exist once for the whole program.
 */
public class pers {
/**
 * Compared against F.fI(1) to F.fI(10) for the ten hearts in drawitems, set to F.fI(10) by init,
 * and changed by perstep, persecond and returnlife.
 */
public static  int  _life= 0;
/**
 * _hun is a plain count compared with 1 to 10 in drawitems and must reach 9 for returnlife to add
 * life; _xp feeds the 12-segment bar and pays for the slot-32 refresh in openr mode 30.
 */
public static  int  _hun, _xp;
/**
 * The sign of _speed.x chooses the facing in draw and the side that perstep probes for walls.
 */
public static  R_402  _speed= new R_402(), _speed_old, _pos;
/**
 * _target.y holds the ground height from map.gettarget each step; _arm1 to _arm4 keep only an id
 * in x, for head, body, legs and feet, matching slots 25 to 28 on the armor screen.
 */
public static  R_401  _target, _arm1, _arm2, _arm3, _arm4;
/**
 * Start as 1x1 placeholders; persload replaces l1, l2, v1, hun, hun0, hun1 and boat, and refreshii
 * replaces _iil and _iir.
 */
public static  Image  hun, hun0, hun1, _iil, _iir, l1, l2, v1, ipers;
/**
 * Facing: -1 left, 1 right, 0 draws ipers; it also signs the side offset used for wall probes and
 * for dropped stacks.
 */
public static  int  _po;
public static  String  _nick;
/**
 * Pixels subtracted from the player's x so the bracketed name plate sits over the sprite.
 */
public static  int  _nick_pos;
/**
 * Number of v1 icons drawn on the third HUD row; zero or less draws none.
 */
public static  int  _vol= 0;
/**
 * anim goes through F.tI to pick one of six body frames, wraps after F.fI(3) in persecond and is
 * pinned at F.fI(4) or F.fI(5) while riding; anim2 offsets the held item while standing.
 */
public static  int  anim, anim2;
/**
 * Twelve in-memory chests of twelve entries, found by chest_pos; this store is separate from the
 * .chest files used by load_chest and save_chest.
 */
public static  R_401[][]  chest;
public static  Image  boat, b_nil;
/**
 * Six frames per facing, in the same order as the character frames, so the anim index that picks
 * the body also picks the matching armor frame.
 */
public static  Image[]  b_head_l, b_head_r, b_body_l, b_body_r, b_legs_l, b_legs_r, b_foot_l, b_foot_r;
/**
 * -1 while that overlay's frames are loaded, 0 after clearing; draw skips an overlay whose flag is
 * 0.
 */
public static  int b_is_head, b_is_body, b_is_legs, b_is_foot;
public static  R_401[]  chest_pos;
/**
 * Indexed by slot number minus one: x is the id, y the count, r a value drawn as a green bar r/13
 * px long and set to 250 on newly made tools. A slot counts as empty when y is 0; openr zeroes x
 * of such slots every frame.
 */
public static  R_403[]  item;
/**
 * itemsel is the 1-based hotbar slot and must be at least 1 before refreshii or droprefresh run;
 * _it is the id shown in hand, 0 when that slot is empty; craft_delete keeps the top-left slot of
 * the last shape match.
 */
public static  int  craft_mode, craft_delete, itemsel, _it;
/**
 * is_open_game_menu is set to -1 when key 9 closes openr; is_ender_chest makes load_chest and
 * save_chest use one shared file and is reset when openr returns.
 */
public static int is_open_game_menu, is_ender_chest;

static {
	// Every image starts as a 1x1 placeholder and every slot, chest entry and chest position as a
	// fresh object, so code run before persload or an armor load finds no nulls; init() comes last
	// to set life, facing and the selected slot.
	try {
		int  ii= 0;
		int  io= 0;
		_hun= 0;
		_xp= 0;
		_speed_old= new R_402();
		_pos= new R_402();
		_target= new R_401();
		_arm1= new R_401();
		_arm2= new R_401();
		_arm3= new R_401();
		_arm4= new R_401();
		hun= Image.createImage(1, 1);
		hun0= Image.createImage(1, 1);
		hun1= Image.createImage(1, 1);
		ipers= Image.createImage(1, 1);
		l1= Image.createImage(1, 1);
		l2= Image.createImage(1, 1);
		v1= Image.createImage(1, 1);
		_po= 0;
		anim= 0;
		anim2= 0;
		// 42 slots: the 24 inventory slots plus the 18-slot work area.
		item= new R_403[42];
		for (ii= 0; ii<= 41; ii++) {
			item[ii]= new R_403();
		}
		chest= new R_401[12][12];
		for (ii= 0; ii<= 11; ii++) {
			for (io= 0; io<= 11; io++) {
				chest[ii][io]= new R_401();
			}
		}
		chest_pos= new R_401[12];
		for (ii= 0; ii<= 11; ii++) {
			chest_pos[ii]= new R_401();
		}
		itemsel= 0;
		_it= 0;
		_iil= Image.createImage(1, 1);
		_iir= Image.createImage(1, 1);
		boat= Image.createImage(1, 1);
		_nick= new String();
		_nick_pos= 0;
		b_nil= Image.createImage(1, 1);
		b_is_head= 0;
		b_head_l= new Image[6];
		for (ii= 0; ii<= 5; ii++) {
			b_head_l[ii]= Image.createImage(1, 1);
		}
		b_head_r= new Image[6];
		for (ii= 0; ii<= 5; ii++) {
			b_head_r[ii]= Image.createImage(1, 1);
		}
		b_is_body= 0;
		b_body_l= new Image[6];
		for (ii= 0; ii<= 5; ii++) {
			b_body_l[ii]= Image.createImage(1, 1);
		}
		b_body_r= new Image[6];
		for (ii= 0; ii<= 5; ii++) {
			b_body_r[ii]= Image.createImage(1, 1);
		}
		b_is_legs= 0;
		b_legs_l= new Image[6];
		for (ii= 0; ii<= 5; ii++) {
			b_legs_l[ii]= Image.createImage(1, 1);
		}
		b_legs_r= new Image[6];
		for (ii= 0; ii<= 5; ii++) {
			b_legs_r[ii]= Image.createImage(1, 1);
		}
		b_is_foot= 0;
		b_foot_l= new Image[6];
		for (ii= 0; ii<= 5; ii++) {
			b_foot_l[ii]= Image.createImage(1, 1);
		}
		b_foot_r= new Image[6];
		for (ii= 0; ii<= 5; ii++) {
			b_foot_r[ii]= Image.createImage(1, 1);
		}
		is_open_game_menu= 0;
		is_ender_chest= 0;
		craft_mode= 0;
		craft_delete= 0;
		init();
	} catch (Throwable e) {
		// Any failure, checked ones included, leaves through sneakyThrow unchanged, so the class
		// fails to initialize.
		throw sneakyThrow(e);
	}
}
	
/**
 * Empties work-area slots 25 to 42 with sit, which also zeroes r; the inventory slots 1 to 24 are
 * untouched.
 */
public static  void clearr() throws Exception {
	for (int io= 25; io<= 25+18-1; io++) {
		sit(io, 0, 0);
	}
}

/**
 * Puts one of each id starting at ii into the work area, one per slot: slot 25 gets ii and slot 42
 * gets ii+17. With ii 73, slots get 73 to 79, 80 to 87 stay empty, 88 and 89 are placed by the
 * later check, and 90 stays empty. Ids 175 to 178 are skipped too, and ids 0 or below stay empty.
 */
public static  void fill(int ii) throws Exception {
	int  iq= 0;
	clearr();
	for (int io= 25; io<= 25+18-1; io++) {
		iq= ii+ (io- 25);
		// Stops at the last id, so the last page (ii 181) shows only 181 to 196 and leaves two
		// slots empty.
		if (iq> 197-1) {
			break;
		}
		if ((iq> 79 && iq<100) || (iq>174 && iq<179)) {
			sit(io, 0, 0);
		} else if (iq> 0 && iq<=197-1) {
			sit(io, iq, 1);
		}
		// Runs after the skip test, so 88 and 89 are shown although they lie inside 80 to 99.
		if (iq==88 || iq==89) {
			sit(io, iq, 1);
		}
	}
}


/**
 * Claims the first chest_pos entry whose x is 0, stores the coordinates and empties that chest's
 * twelve entries; when all twelve entries are taken nothing happens.
 */
public static  void newchest(int ix, int iy) throws Exception {
	int  ii= 0;
	int  io= 0;
	for (ii= 1; ii<= 12; ii++) {
		if (chest_pos[ii-1].x!=0) {
			continue;
		}
		chest_pos[ii-1].x= ix;
		chest_pos[ii-1].y= iy;
		for (io= 1; io<= 12; io++) {
			chest[ii-1][io-1].x= 0;
			chest[ii-1][io-1].y= 0;
		}
		break;
	}
}

/**
 * Frees the first entry matching both coordinates by zeroing it, which lets newchest reuse it; the
 * stored contents stay until newchest claims the entry again.
 */
public static  void delchest(int ix, int iy) throws Exception {
	int  ii= 0;
	for (ii= 1; ii<= 12; ii++) {
		if (chest_pos[ii-1].x== ix & chest_pos[ii-1].y== iy) {
			chest_pos[ii-1].x= 0;
			chest_pos[ii-1].y= 0;
			break;
		}
	}
}

/**
 * iz becomes the 1-based index of the chest at (ix, iy); its twelve entries are copied into slots
 * 25 to 36 as id and count, with r reset to 0 by sit. With no match the work area keeps what it
 * held.
 */
public static  void loadchest(int ix, int iy) throws Exception {
	int  iz= 0;
	int  io= 0;
	for (io= 1; io<= 12; io++) {
		if (chest_pos[io-1].x== ix & chest_pos[io-1].y== iy) {
			iz= io;
			break;
		}
	}
	if (iz> 0) {
		for (io= 1; io<= 12; io++) {
			sit(24+ io, chest[iz-1][io-1].x, chest[iz-1][io-1].y);
		}
	}
}

/**
 * Reverse of loadchest: ids and counts of slots 25 to 36 go into the matching chest, and r values
 * are not kept.
 */
public static  void savechest(int ix, int iy) throws Exception {
	int  iz= 0;
	int  io= 0;
	for (io= 1; io<= 12; io++) {
		if (chest_pos[io-1].x== ix & chest_pos[io-1].y== iy) {
			iz= io;
			break;
		}
	}
	if (iz> 0) {
		for (io= 1; io<= 12; io++) {
			chest[iz-1][io-1].x= item[24+ io-1].x;
			chest[iz-1][io-1].y= item[24+ io-1].y;
		}
	}
}



/**
 * Reads the chest file for the block at (pos_x, pos_z) on level pos_y into slots 25 to 42, three
 * bytes per slot in x, y, r order, 54 bytes in all. The name puts pos_y first: R<y>_<x>_<z>.chest
 * in the current map's folder.
 */
public static  void load_chest(int pos_x, int pos_z, int pos_y) throws Exception {
	String  lz= new String();
	int  ii= 0;
	if (is_ender_chest!=0) {
		lz= new String(( map.root+ "rescraft/maps/"+ map.now_name+ "/R_ender.chest" ));
	} else {
		lz= new String(( map.root+ "rescraft/maps/"+ map.now_name+ "/R"+ pos_y+ "_"+ pos_x+ "_"+ pos_z+ ".chest" ));
	}
	// A missing file is created empty: the work area is cleared and written out, so the next open
	// finds 54 zero bytes.
	if (( Lib_jsr75i.file_exists(lz)== 1 )==false) {
		clearr();
		save_chest(pos_x, pos_z, pos_y);
	} else {
		// If the file cannot be opened the work area keeps whatever it held before the call.
		if ( Lib_jsr75i.open_file(lz)== 1  ==false) {
		} else {
			// The x, y, r order per slot must stay the same as in save_chest, or every slot after
			// the first reads shifted values.
			for (ii= 25; ii<= 25+18-1; ii++) {
				item[ii-1].x= Lib_jsr75i.read_byte();
				item[ii-1].y= Lib_jsr75i.read_byte();
				item[ii-1].r= Lib_jsr75i.read_byte();
			}
			if ( Lib_jsr75i.close_file(lz)== 1  ==false) {
			}
		}
	}
}

/**
 * Writes slots 25 to 42 under the same name load_chest reads, deleting and recreating the file
 * first so no bytes of an older file remain.
 */
public static  void save_chest(int pos_x, int pos_z, int pos_y) throws Exception {
	String  lz= new String();
	int  ii= 0;
	if (is_ender_chest!=0) {
		lz= new String(( map.root+ "rescraft/maps/"+ map.now_name+ "/R_ender.chest" ));
	} else {
		lz= new String(( map.root+ "rescraft/maps/"+ map.now_name+ "/R"+ pos_y+ "_"+ pos_x+ "_"+ pos_z+ ".chest" ));
	}
	Lib_jsr75i.delete_file(lz);
	Lib_jsr75i.file_create(lz);
	if ( Lib_jsr75i.open_file(lz)== 1  ==false) {
	} else {
		for (ii= 25; ii<= 25+18-1; ii++) {
			Lib_jsr75i.write_byte(item[ii-1].x);
			Lib_jsr75i.write_byte(item[ii-1].y);
			Lib_jsr75i.write_byte(item[ii-1].r);
		}
		Lib_jsr75i.flush();
		if ( Lib_jsr75i.close_file(lz)== 1  ==false) {
		}
	}
}

/**
 * Deletes only the per-position file; the shared file used while is_ender_chest is set is never
 * removed here.
 */
public static  void del_chest(int pos_x, int pos_z, int pos_y) throws Exception {
	String  lz= new String();
	lz= new String(( map.root+ "rescraft/maps/"+ map.now_name+ "/R"+ pos_y+ "_"+ pos_x+ "_"+ pos_z+ ".chest" ));
	Lib_jsr75i.delete_file(lz);
}



/**
 * Rebuilds the four overlay sets from _arm1 to _arm4: an id of 0 clears a set, and an id
 * map.isarmor accepts loads variant 1 to 4 by a fixed table. Head takes 120, 124, 128, 159; body
 * 121, 125, 129, 160; legs 122, 126, 130, 161; feet 123, 127, 131, 162. Any other non-zero id
 * leaves that set as it was.
 */
public static  void updatearm() throws Exception {
	if (_arm1.x==0) {
		cleararmhead();
	}
	if (_arm2.x==0) {
		cleararmbody();
	}
	if (_arm3.x==0) {
		cleararmlegs();
	}
	if (_arm4.x==0) {
		cleararmfoot();
	}
	if (( map.isarmor(_arm1.x)!=0 )) {
		if (_arm1.x==120) {
			loadarmhead(1);
		}
		if (_arm1.x==124) {
			loadarmhead(2);
		}
		if (_arm1.x==128) {
			loadarmhead(3);
		}
		if (_arm1.x==159) {
			loadarmhead(4);
		}
	}
	if (( map.isarmor(_arm2.x)!=0 )) {
		if (_arm2.x==121) {
			loadarmbody(1);
		}
		if (_arm2.x==125) {
			loadarmbody(2);
		}
		if (_arm2.x==129) {
			loadarmbody(3);
		}
		if (_arm2.x==160) {
			loadarmbody(4);
		}
	}
	if (( map.isarmor(_arm3.x)!=0 )) {
		if (_arm3.x==122) {
			loadarmlegs(1);
		}
		if (_arm3.x==126) {
			loadarmlegs(2);
		}
		if (_arm3.x==130) {
			loadarmlegs(3);
		}
		if (_arm3.x==161) {
			loadarmlegs(4);
		}
	}
	if (( map.isarmor(_arm4.x)!=0 )) {
		if (_arm4.x==123) {
			loadarmfoot(1);
		}
		if (_arm4.x==127) {
			loadarmfoot(2);
		}
		if (_arm4.x==131) {
			loadarmfoot(3);
		}
		if (_arm4.x==162) {
			loadarmfoot(4);
		}
	}
}

/**
 * Copies slots 25 to 28 back into _arm1 to _arm4, but only when the slot is empty or holds armor,
 * so a non-armor item left there keeps the old armor id; then rebuilds the overlays.
 */
public static  void savearm() throws Exception {
	if (item[25-1].x==0 | map.isarmor(item[25-1].x)!=0) {
		_arm1.x= item[25-1].x;
	}
	if (item[26-1].x==0 | map.isarmor(item[26-1].x)!=0) {
		_arm2.x= item[26-1].x;
	}
	if (item[27-1].x==0 | map.isarmor(item[27-1].x)!=0) {
		_arm3.x= item[27-1].x;
	}
	if (item[28-1].x==0 | map.isarmor(item[28-1].x)!=0) {
		_arm4.x= item[28-1].x;
	}
	updatearm();
}

/**
 * Puts each worn piece into slots 25 to 28 with count 1; with nothing worn the slot's id becomes 0
 * and its count is left as found.
 */
public static  void loadarm() throws Exception {
	item[25-1].x= _arm1.x;
	if (_arm1.x>0) {
		item[25-1].y= 1;
	}
	item[26-1].x= _arm2.x;
	if (_arm2.x>0) {
		item[26-1].y= 1;
	}
	item[27-1].x= _arm3.x;
	if (_arm3.x>0) {
		item[27-1].y= 1;
	}
	item[28-1].x= _arm4.x;
	if (_arm4.x>0) {
		item[28-1].y= 1;
	}
}


/**
 * Sets slot id (1-based) to item io with count iz and clears r, so anything placed this way loses
 * its r value.
 */
public static  void sit(int id, int io, int iz) throws Exception {
	item[id-1].x= io;
	item[id-1].y= iz;
	item[id-1].r= 0;
}


/**
 * Takes one from slot id, never going below 0; the id stays and is cleared by openr's draw loop
 * once the count is 0.
 */
public static  void i_m(int id) throws Exception {
	if (item[id-1].y>0) {
		item[id-1].y-= 1;
	}
}
public static  int ir(int id) throws Exception {
	return item[id-1].x;
}

/**
 * -1 when all three slots of the grid's top row (25 to 27) hold id, else 0; l_2 and l_3 test rows
 * 31 to 33 and 37 to 39, since grid rows lie six slots apart.
 */
public static  int l_1(int id) throws Exception {
	return (ir(25)==id ? -1 : 0) & (ir(26)==id ? -1 : 0) & (ir(27)==id ? -1 : 0);
}

public static  int l_2(int id) throws Exception {
	return (ir(31)==id ? -1 : 0) & (ir(32)==id ? -1 : 0) & (ir(33)==id ? -1 : 0);
}

public static  int l_3(int id) throws Exception {
	return (ir(37)==id ? -1 : 0) & (ir(38)==id ? -1 : 0) & (ir(39)==id ? -1 : 0);
}

/**
 * Returns -1 or 0 so results can be joined with bitwise & and |, as ci and the recipe chain do.
 */
public static  int ik(int id, int iv) throws Exception {
	return ir(id)==iv ? -1 : 0;
}


/**
 * Adds iz of id io with value ii to slots 1 to 24: first to a same-id stack that stays at or below
 * 64, else to the first slot with count 0 or id 0. Example: slot 3 holds 60 of id 9 and 5 arrive;
 * 65 is over 64, so all five go to the first empty slot instead of splitting. With no fitting slot
 * the items are dropped, and the chosen slot's r becomes ii even on an existing stack.
 */
public static  void additem(int io, int iz, int ii) throws Exception {
	int  ix= 0;
	int  iq= 0;
	ix= -1;
	// The bound 25-1 keeps both passes in the inventory, never the work area.
	for (iq= 1; iq<= 25-1; iq++) {
		if (item[iq-1].x== io &  item[iq-1].y> 0) {
			if (item[iq-1].y+ iz<=64) {
				ix= iq;
				break;
			}
		}
	}
	if (ix<1) {
		for (iq= 1; iq<= 25-1; iq++) {
			if (item[iq-1].y== 0 | item[iq-1].x== 0 ) {
				ix= iq;
				break;
			}
		}
	}
	if (ix>0) {
		if (item[ix-1].x!= io ) {
		item[ix-1].x= io;
		}
		item[ix-1].y+= iz;
		item[ix-1].r= ii;
	}
}



/**
 * Recomputes _it from the selected hotbar slot and rebuilds the hand images: ids above 100 are
 * scaled to 12x12, others to 8x8, and _iir is _iil under transform 2, the same transform used for
 * the right-facing frames. For an empty slot _it becomes 0 and the old images remain but are not
 * drawn.
 */
public static  void refreshii() throws Exception {
	_it= item[itemsel-1].x;
	if (( item[itemsel-1].y> 0 )==false) {
		_it= 0;
	}
	if (_it>0) {
		if (_it>100) {
			_iil= Lib_canvas.resize_image(map.bi[_it-0], 12, 12);
			_iir= Lib_canvas.rotate_image_from_image(_iil, 0,0, 12,12,2);
		} else {
			_iil= Lib_canvas.resize_image(map.bi[_it-0], 8, 8);
			_iir= Lib_canvas.rotate_image_from_image(_iil, 0,0, 8,8,2);
		}
	}
}


/**
 * Empties all 42 slots, inventory and work area alike.
 */
public static  void clearitems() throws Exception {
	int  ix= 0;
	for (ix= 1; ix<= 25+18-1; ix++) {
		item[ix-1].x= 0;
		item[ix-1].y= 0;
		item[ix-1].r= 0;
	}
}

/**
 * Takes one of id from the first stack holding it among slots 1 to 25 and returns -1, or returns 0
 * when none holds it; slot 25 of the work area is included.
 */
public static  int itemminus(int id) throws Exception {
	int  iq= 0;
	int  ix= 0;
	for (iq= 1; iq<= 25; iq++) {
		if (item[iq-1].x== id &  item[iq-1].y> 0) {
			item[iq-1].y-= 1;
			ix= -1;
			break;
		}
	}
	return ix;
}

// -1 when the 3x3 grid (slots 25-27, 31-33, 37-39) holds exactly the given ids
public static  int ci(int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8, int r9) throws Exception {
	craft_mode= 33;
	// A 0 in the pattern requires that slot's id to be 0, so the grid must match exactly with
	// nothing extra: ci(7,0,0,0,0,0,0,0,0) fails if any other grid slot holds an item.
	return ik( 25 ,r1) & ik( 26 ,r2) & ik( 27 ,r3) & ik( 31 ,r4) & ik( 32 ,r5) & ik( 33 ,r6) & ik( 37 ,r7) & ik( 38 ,r8) & ik( 39 ,r9);
}

/**
 * Tries a 2x2 pattern at its four placements, top-left 25, 26, 31 and 32, and keeps the placement
 * in craft_delete. The one-pass while lets break skip the remaining placements after a match.
 * Returns -1 on a match, else 0 with craft_delete at 25.
 */
public static  int ci2(int r1, int r2, int r3, int r4) throws Exception {
	int  ii= 0;
	craft_mode= 22;
	craft_delete= 25;
	while ((1)>0) {
	if (ci(r1, r2, 0, r3, r4, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 25;
		break;
	}
	if (ci(0, r1, r2, 0, r3, r4, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 26;
		break;
	}
	if (ci(0, 0, 0, r1, r2, 0, r3, r4, 0)!=0) {
		ii= -1;
		craft_delete= 31;
		break;
	}
	if (ci(0, 0, 0, 0, r1, r2, 0, r3, r4)!=0) {
		ii= -1;
		craft_delete= 32;
		break;
	}
	break;
	}
	return ii;
}

/**
 * Single-item pattern tried in each of the nine grid slots; the other eight must all be empty.
 */
public static  int ci1(int r1) throws Exception {
	int  ii= 0;
	craft_mode= 11;
	craft_delete= 25;
	while ((1)>0) {
	if (ci(r1, 0, 0, 0, 0, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 25;
		break;
	}
	if (ci(0, r1, 0, 0, 0, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 26;
		break;
	}
	if (ci(0, 0, r1, 0, 0, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 27;
		break;
	}
	if (ci(0, 0, 0, r1, 0, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 31;
		break;
	}
	if (ci(0, 0, 0, 0, r1, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 32;
		break;
	}
	if (ci(0, 0, 0, 0, 0, r1, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 33;
		break;
	}
	if (ci(0, 0, 0, 0, 0, 0, r1, 0, 0)!=0) {
		ii= -1;
		craft_delete= 37;
		break;
	}
	if (ci(0, 0, 0, 0, 0, 0, 0, r1, 0)!=0) {
		ii= -1;
		craft_delete= 38;
		break;
	}
	if (ci(0, 0, 0, 0, 0, 0, 0, 0, r1)!=0) {
		ii= -1;
		craft_delete= 39;
		break;
	}
	break;
	}
	return ii;
}
/**
 * Three across, tried in the top, middle and bottom rows, starting at 25, 31 or 37.
 */
public static  int ci31(int r1, int r2, int r3) throws Exception {
	int  ii= 0;
	craft_mode= 31;
	craft_delete= 25;
	while ((1)>0) {
	if (ci(r1, r2, r3, 0, 0, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 25;
		break;
	}
	if (ci(0, 0, 0, r1, r2, r3, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 31;
		break;
	}
	if (ci(0, 0, 0, 0, 0, 0, r1, r2, r3)!=0) {
		ii= -1;
		craft_delete= 37;
		break;
	}
	break;
	}
	return ii;
}
/**
 * Three down, tried in the left, middle and right columns, starting at 25, 26 or 27.
 */
public static  int ci13(int r1, int r2, int r3) throws Exception {
	int  ii= 0;
	craft_mode= 13;
	craft_delete= 25;
	while ((1)>0) {
	if (ci(r1, 0, 0, r2, 0, 0, r3, 0, 0)!=0) {
		ii= -1;
		craft_delete= 25;
		break;
	}
	if (ci(0, r1, 0, 0, r2, 0, 0, r3, 0)!=0) {
		ii= -1;
		craft_delete= 26;
		break;
	}
	if (ci(0, 0, r1, 0, 0, r2, 0, 0, r3)!=0) {
		ii= -1;
		craft_delete= 27;
		break;
	}
	break;
	}
	return ii;
}
/**
 * Two down: three columns at two heights give six placements, top-left 25, 26, 27, 31, 32 or 33.
 */
public static  int ci12(int r1, int r2) throws Exception {
	int  ii= 0;
	craft_mode= 12;
	craft_delete= 25;
	while ((1)>0) {
	if (ci(r1, 0, 0, r2, 0, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 25;
		break;
	}
	if (ci(0, r1, 0, 0, r2, 0, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 26;
		break;
	}
	if (ci(0, 0, r1, 0, 0, r2, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 27;
		break;
	}
	if (ci(0, 0, 0, r1, 0, 0, r2, 0, 0)!=0) {
		ii= -1;
		craft_delete= 31;
		break;
	}
	if (ci(0, 0, 0, 0, r1, 0, 0, r2, 0)!=0) {
		ii= -1;
		craft_delete= 32;
		break;
	}
	if (ci(0, 0, 0, 0, 0, r1, 0, 0, r2)!=0) {
		ii= -1;
		craft_delete= 33;
		break;
	}
	break;
	}
	return ii;
}
/**
 * Two wide and three tall: only the left (25) and right (26) placements fit.
 */
public static  int ci23(int r1, int r2, int r3, int r4, int r5, int r6) throws Exception {
	int  ii= 0;
	craft_mode= 23;
	craft_delete= 25;
	while ((1)>0) {
	if (ci(r1, r2, 0, r3, r4, 0, r5, r6, 0)!=0) {
		ii= -1;
		craft_delete= 25;
		break;
	}
	if (ci(0, r1, r2, 0, r3, r4, 0, r5, r6)!=0) {
		ii= -1;
		craft_delete= 26;
		break;
	}
	break;
	}
	return ii;
}
/**
 * Three wide and two tall: top (25) or bottom (31).
 */
public static  int ci32(int r1, int r2, int r3, int r4, int r5, int r6) throws Exception {
	int  ii= 0;
	craft_mode= 32;
	craft_delete= 25;
	while ((1)>0) {
	if (ci(r1, r2, r3, r4, r5, r6, 0, 0, 0)!=0) {
		ii= -1;
		craft_delete= 25;
		break;
	}
	if (ci(0, 0, 0, r1, r2, r3, r4, r5, r6)!=0) {
		ii= -1;
		craft_delete= 31;
		break;
	}
	break;
	}
	return ii;
}



/**
 * Runs one screen until key 0 or the touch 0 is pressed, then returns or saves items. pos_d picks
 * the screen: 0 and 1 craft from the grid, 2 runs the furnace, 5 pages through fill listings, 17
 * edits a chest file, 20 edits worn armor, 30 refreshes a tool's r for _xp, and 40 to 56 are
 * trades. Each frame draws, sleeps 20 ms, ticks the furnace, reads one key and then recomputes
 * res_id. pos_x and pos_z serve only to name the chest file.
 */
public static  void openr(int pos_d, int pos_x, int pos_z) throws Exception {
	int  hold_c= 0;
	int  sel_x= 0;
	int  sel_y= 0;
	int  hold_r= 0;
	int  res_id= 0;
	int  fuel_t= 0;
	int  fuel= 0;
	R_404  _con_g1= new R_404();
	R_404  _con_g2= new R_404();
	int  sel= 1;
	int  can_trade= 0;
	int  hold_id= 0;
	int  key= 0;
	int  act= 0;
	int  col= 0;
	int  row= 0;
	int  sx= 0;
	int  sy= 0;
	int  iq= 0;
	int  ix= 0;
	int  iz= 0;
	int  ii= 0;
	tmenu.drawdarkbg();
	// 42 slots in seven rows of six make the 120x140 px grid that the centring below assumes.
	int  slots= 25+18-1;
	int  prog= 0;
	int  page= 1;
	int  blink= 0;
	// Centres the grid; on a screen narrower than 120 px it is pinned at 0 rather than starting
	// off the left edge.
	int  left= ( M.I.getWidth()-120)/2;
	if (left<0) {
		left= 0;
	}
	int  top= ( M.I.getHeight()-140)/2;
	if (top<0) {
		top= 0;
	}
	// Entry work per mode: listing page 1, the chest file for this block on the current level, or
	// the worn armor.
	if (pos_d==5) {
		fill(page);
	}
	if (pos_d==17) {
		load_chest(pos_x, pos_z, map.now_level);
	}
	if (pos_d==20) {
		loadarm();
	}
	// trade offers: _con_g1 is the price in slot 32, _con_g2 what is given for it
	if (pos_d==40) {
		// Example for pos_d 40: a slot-32 stack of 20 of id 103 buys twice at 9 each, leaving 2
		// there and putting 2 of id 183 in the hand.
		_con_g1.id= 103;
		_con_g1.c= 9;
		_con_g2.id= 183;
		_con_g2.c= 1;
	}
	if (pos_d==41) {
		_con_g1.id= 101;
		_con_g1.c= 20;
		_con_g2.id= 183;
		_con_g2.c= 2;
	}
	if (pos_d==42) {
		_con_g1.id= 114;
		_con_g1.c= 15;
		_con_g2.id= 183;
		_con_g2.c= 1;
	}
	if (pos_d==43) {
		_con_g1.id= 101;
		_con_g1.c= 9;
		_con_g2.id= 183;
		_con_g2.c= 1;
	}
	if (pos_d==44) {
		_con_g1.id= 102;
		_con_g1.c= 4;
		_con_g2.id= 183;
		_con_g2.c= 1;
	}
	if (pos_d==45) {
		_con_g1.id= 137;
		_con_g1.c= 18;
		_con_g2.id= 183;
		_con_g2.c= 1;
	}
	if (pos_d==46) {
		_con_g1.id= 183;
		_con_g1.c= 1;
		_con_g2.id= 141;
		_con_g2.c= 4;
	}
	if (pos_d==47) {
		_con_g1.id= 183;
		_con_g1.c= 12;
		_con_g2.id= 163;
		_con_g2.c= 1;
	}
	if (pos_d==48) {
		_con_g1.id= 183;
		_con_g1.c= 10;
		_con_g2.id= 165;
		_con_g2.c= 1;
	}
	if (pos_d==49) {
		_con_g1.id= 183;
		_con_g1.c= 1;
		_con_g2.id= 114;
		_con_g2.c= 7;
	}
	if (pos_d==50) {
		_con_g1.id= 183;
		_con_g1.c= 1;
		_con_g2.id= 184;
		_con_g2.c= 7;
	}
	if (pos_d==51) {
		_con_g1.id= 183;
		_con_g1.c= 3;
		_con_g2.id= 152;
		_con_g2.c= 1;
	}
	if (pos_d==52) {
		_con_g1.id= 183;
		_con_g1.c= 1;
		_con_g2.id= 147;
		_con_g2.c= 12;
	}
	if (pos_d==53) {
		_con_g1.id= 145;
		_con_g1.c= 10;
		_con_g2.id= 183;
		_con_g2.c= 1;
	}
	if (pos_d==54) {
		_con_g1.id= 183;
		_con_g1.c= 1;
		_con_g2.id= 140;
		_con_g2.c= 8;
	}
	if (pos_d==55) {
		_con_g1.id= 183;
		_con_g1.c= 3;
		_con_g2.id= 18;
		_con_g2.c= 1;
	}
	if (pos_d==56) {
		_con_g1.id= 171;
		_con_g1.c= 25;
		_con_g2.id= 183;
		_con_g2.c= 1;
	}
	// One pass per frame; the loop ends only when the key read later in the pass is 48, the MIDP
	// keypad code for 0, or the touch 0 is set.
	do {
		col= 1;
		row= 0;
		M.G.setColor(0,0,0);
		M.G.fillRect(left-1, top-1, 122, 142);
		M.G.setColor(102,102,102);
		M.G.fillRect( left-24 , top , 24, 40);
		M.G.setColor(223,223,223);
		M.G.drawRect( left-24 , top , 23, 39);
		// blink counts 0 to 20 and switches the side portrait between frames 0 and 1 every ten
		// frames.
		if (blink<10) {
			M.G.drawImage(map.rpers[0-0], left-20, top+4, 20);
		} else {
			M.G.drawImage(map.rpers[1-0], left-20, top+4, 20);
		}
		M.G.setColor(102,102,102);
		M.G.fillRect( left-24 , top+116 , 24, 24);
		M.G.setColor(223,223,223);
		M.G.drawRect( left-24 , top+116 , 23, 23);
		M.G.setColor(255,255,255);
		// Mode icon under the portrait; modes with no entry here use map.bi[20].
		if (pos_d==5) {
			M.G.drawString(String.valueOf( 'C'), left-20, top+120, 20);
		} else if (pos_d==17) {
			M.G.drawImage( map.bi[ 17-0] , left-20 , top+120 , 20);
		} else if (pos_d==20) {
			M.G.drawImage( map.bi[124-0],  left-20 ,  top+120 , 20);
		} else if (pos_d==2) {
			M.G.drawImage( map.bi[ 19-0] , left-20 , top+120 , 20);
		} else if (pos_d==30) {
			M.G.drawImage( map.bi[ 74-0] , left-20 , top+120 , 20);
		} else {
			M.G.drawImage( map.bi[ 20-0] , left-20 , top+120 , 20);
		}
		if (++blink> 20) {
			blink= 0;
		}
		// slots: 1-24 inventory, 25-42 the work area, six per row
		for (int is= 1; is<= slots; is++) {
			// Keeps the empty-slot rule: a count of 0 always means id 0, so later id tests such as
			// ci see empty slots as 0.
			if (item[is-1].y==0) {
				item[is-1].x= 0;
			}
			// Hotbar slots 1 to 6 and the work area are drawn darker than inventory slots 7 to 24.
			if (is<=6 | is>=25) {
				M.G.setColor(50,50,50);
			} else {
				M.G.setColor(100,100,100);
			}
			if (pos_d==1) {
				if (is==26 | is==25 | is==27 | is==31 | is==32 | is==33 | is==37 | is==38 | is==39) {
					M.G.setColor(200,200,0);
				}
				if (is==35) {
					M.G.setColor(0,180,0);
				}
			}
			if (pos_d==0) {
				if (is==26 | is==27 | is==32 | is==33) {
					M.G.setColor(180,180,0);
				}
				if (is==35) {
					M.G.setColor(0,180,0);
				}
			}
			if (pos_d==2) {
				if (is==32) {
					M.G.setColor(180,0,0);
				}
				if (is==33) {
					M.G.setColor(180,180,0);
				}
				if (is==35) {
					M.G.setColor(0,180,0);
				}
			}
			if (pos_d==20 && is>28) {
				M.G.setColor(0,0,0);
			}
			if (pos_d==5 & is>24) {
				M.G.setColor(100,30,30);
			}
			if (pos_d==30) {
				if (is==35) {
					M.G.setColor(0,180,0);
				}
				if (is==32) {
					M.G.setColor(180,180,0);
				}
			}
			if (pos_d>39) {
				if (is==35) {
					M.G.setColor(0,180,0);
				}
				if (is==32) {
					M.G.setColor(180,180,0);
				}
			}
			// col runs 1 to 6 and row from 0, so slot 35 sits at col 5, row 5, which is 80,100
			// from the top-left corner.
			sx= (col-1)*20+ left;
			sy= row*20+ top;
			M.G.fillRect(sx, sy, 20, 20);
			if (pos_d>39 & can_trade!=0 & is==35) {
				M.G.setColor(0,255,0);
				M.G.drawRect(sx+1, sy+1, 18, 18);
			}
			if (is<=24) {
				M.G.drawImage(map.gui_3, sx, sy, 20);
			}
			if (pos_d==20) {
				if (is==25) {
					M.G.drawImage(map.ar1, sx, sy, 20);
				}
				if (is==26) {
					M.G.drawImage(map.ar2, sx, sy, 20);
				}
				if (is==27) {
					M.G.drawImage(map.ar3, sx, sy, 20);
				}
				if (is==28) {
					M.G.drawImage(map.ar4, sx, sy, 20);
				}
			}
			M.G.setColor(200,200,200);
			M.G.drawRect(sx, sy, 20, 20);
			if (item[is-1].y>0) {
				M.G.drawImage( map.bi[ item[is-1].x-0] , sx+ 2 , sy+ 2 , 20);
				if (sel== is) {
					M.G.setColor(255,0,0);
				} else {
					M.G.setColor(255,255,255);
				}
				// A count of 1 is not written here, unlike the hotbar in drawitems.
				if (item[is-1].y>1) {
					M.G.drawString(""+item[is-1].y, sx+ 2 , sy+ 2, 20);
				}
				M.G.setColor(0,255,0);
				if (item[is-1].r>0) {
					// A fresh tool's r of 250 gives a 19 px bar, since 250/13 is 19 in integer
					// division.
					M.G.drawLine( sx+ 2 , sy+ 18 , sx+ 2+ item[is-1].r/13 , sy+ 18);
				}
			}
			if (sel== is) {
				M.G.setColor(255,0,0);
				sel_x= sx;
				sel_y= sy;
				// The held stack is drawn over the cursor slot, so it moves with the cursor.
				if (hold_id>0) {
					M.G.drawImage( map.bi[hold_id-0] , sx , sy , 20);
				}
			}
			if (++col>6) {
				col= 1;
				row++;
			}
		}
		M.G.drawImage( map.gui_2, sel_x-1 , sel_y-1 , 20);
		M.G.setColor(0,0,0);
		M.G.fillRect( 121+ left , 0+top , 20 , tmenu.sh);
		M.G.setColor(200,200,200);
		if (hold_c>0) {
			M.G.drawString(""+hold_c, 121+ left , 2+top, 20);
		}
		M.G.setColor(255,255,255);
		M.G.drawRect( 121+ left , 0+top , 20 , tmenu.sh);
		// 82,102 is slot 35's origin plus the 2 px icon inset, so the pending result shows in slot
		// 35 without being stored there; the furnace instead fills slot 35 for real.
		if (res_id>0 & pos_d!=2) {
			M.G.drawImage( map.bi[ res_id-0 ] , 82+ left , 102+ top , 20);
		}
		// furnace: fuel bar and progress bar
		if (pos_d==2) {
			M.G.setColor(255,255,255);
			M.G.drawLine( 20+ left , 87+ top , 60+ left , 87+ top);
			M.G.drawLine( 65+ left , 110+ top , 75+ left , 110+ top);
			M.G.setColor(255,0,0);
			// fuel 10 fills 40 px, the white line from 20 to 60; prog 40 fills 10 px, the line
			// from 65 to 75.
			M.G.fillRect( 20+ left , 85+ top , fuel*4 , 5);
			M.G.setColor(0,180,0);
			M.G.fillRect( 65+ left , 108+ top , prog/4 , 5);
		}
		// Shows slot 32's r, the 250 target and r-250: r 200 shows -50, the _xp that taking the
		// result would cost.
		if (pos_d==30 && map.istool( item[32-1].x)!=0) {
			M.G.setColor(0,230,0);
			M.G.drawString(""+item[32-1].r, left+ 20 , top+ 80, 20);
			M.G.setColor(0,230,0);
			M.G.drawString( "250" , left+ 80 , top+ 80 , 20);
			M.G.setColor(230,0,0);
			M.G.drawString(""+(item[32-1].r-250), left+ 50 , top+ 80, 20);
			M.G.setColor(230,230,0);
			M.G.drawString("XP: "+_xp, left+ 12 , top+ 120, 20);
		}
		if (pos_d>=40 & pos_d<=100) {
			// left+2, top+102 is slot 31, just left of the price slot 32.
			M.G.drawImage(map.bi[_con_g1.id-0], left+2, top+102, 20);
			M.G.setColor(230,230,0);
			M.G.drawString(""+_con_g1.c, left+ 20 , top+ 80, 20);
			M.G.setColor(0,230,0);
			M.G.drawString(""+_con_g2.c, left+ 80 , top+ 80, 20);
		}
		if (tmenu.is_sensor_game!=0) {
			tmenu.drawsensorlayer_game();
		}
		M.T.repaint();
		M.T.serviceRepaints();
		Thread.sleep(20);
		// Furnace tick: fuel_t reloads to 50 and counts down every frame, so fuel drops by one
		// every 51 frames whether or not anything is being made. prog grows only while fuel is
		// above 0, and one item comes out every 41 frames of burning: 40 steps, then one frame for
		// the output step.
		if (pos_d==2) {
			if (fuel_t<=0) {
				if (fuel>0) {
					fuel-= 1;
				}
				fuel_t= 50;
			} else {
				fuel_t-= 1;
			}
			if (prog>=40) {
				// Output needs slot 35 empty or of the same id, below 64, and an id in slot 33;
				// when it is blocked the progress is lost, since prog resets either way.
				if (res_id!=0 && (( ir( 35)== res_id | ir( 35)== 0 ) & item[35-1].y< 64 & ir( 33)!= 0 )) {
					item[35-1].x = res_id;
					item[35-1].y+= 1;
					i_m( 33);
				}
				prog= 0;
			} else if (fuel>0) {
				prog+= 1;
			}
		}
		key= M.takekc();
		// MIDP game actions: 1 up, 2 left, 5 right, 6 down, 8 fire.
		act= key!=0 ? M.T.getGameAction(key) : 0;
		if (tmenu.is_sensor_game!=0) {
			tmenu.sestepgame();
			tmenu.booltemp= tmenu.seclicked();
		}
		// Key 9 (code 57) marks the game menu for opening and turns into key 0, so this same frame
		// ends the loop.
		if (key==57 | tmenu.se_key9!=0) {
			is_open_game_menu= -1;
			key= 48;
		}
		// re-pack the inventory
		if (key==55 | tmenu.se_key7!=0) {
			// Each stack is lifted out and passed to additem, which merges it into earlier same-id
			// stacks up to 64 or moves it to the first free slot, packing the inventory toward
			// slot 1.
			for (iq= 1; iq<= 24; iq++) {
				if (item[iq-1].y>0) {
					ix= item[iq-1].x;
					iz= item[iq-1].y;
					ii= item[iq-1].r;
					item[iq-1].x= 0;
					item[iq-1].y= 0;
					item[iq-1].r= 0;
					additem(ix, iz, ii);
				}
			}
		}
		if (act==2 | (tmenu.booltemp & tmenu.se_left)!=0) {
			if (pos_d==5) {
				// Leaving the left column of a work row pages back 18 ids while page is above 16;
				// the listing is rebuilt on every left move.
				if ((sel==25 | sel==31 | sel==37) && page>16) {
					page-= 18;
				}
				fill(page);
			}
			// From slot 35 left goes to 33, skipping 34.
			if (sel==35) {
				sel= 33;
			} else if (sel>1) {
				sel-= 1;
			}
		}
		if (act==5 | (tmenu.booltemp & tmenu.se_right)!=0) {
			if (pos_d==5) {
				// Leaving the right column goes one page forward while page is below 179.
				if ((sel==30 | sel==36 | sel==42) && page<197-18) {
					page+= 18;
				}
				fill(page);
			}
			if (sel<slots) {
				sel+= 1;
			}
		}
		if (act==1 | (tmenu.booltemp & tmenu.se_up)!=0) {
			// From slot 35 up goes to 23 in the inventory rather than 29.
			if (sel==35) {
				sel= 23;
			} else if (sel>6) {
				sel-= 6;
			}
		}
		if (act==6 | (tmenu.booltemp & tmenu.se_down)!=0) {
			if (sel<=slots-6) {
				sel+= 6;
			}
			// Mode 0 undoes a down move that lands in the bottom row, slots 37 to 42.
			if (pos_d==0 & sel>slots-6) {
				sel-= 6;
			}
		}
		// take or put down the whole stack
		if (act==8 | (tmenu.booltemp & tmenu.se_fire)!=0) {
			// With an empty hand fire lifts the whole stack, r included; otherwise it places into
			// an empty slot or swaps with the stack there. Slot 35 takes nothing except in chest
			// mode 17, where it is ordinary storage.
			if (hold_id==0) {
				if (item[sel-1].y>0) {
					hold_c= item[sel-1].y;
					hold_id= item[sel-1].x;
					hold_r= item[sel-1].r;
					item[sel-1].y= 0;
					item[sel-1].x= 0;
					item[sel-1].r= 0;
				}
			} else if (sel!=35 | pos_d==17) {
				if (item[sel-1].y<1) {
					item[sel-1].y= hold_c;
					hold_c= 0;
					item[sel-1].x= hold_id;
					hold_id= 0;
					item[sel-1].r= hold_r;
					hold_r= 0;
				} else {
					iz= item[sel-1].y;
					item[sel-1].y= hold_c;
					hold_c= iz;
					ix= item[sel-1].x;
					item[sel-1].x= hold_id;
					hold_id= ix;
					ii= item[sel-1].r;
					item[sel-1].r= hold_r;
					hold_r= ii;
				}
			}
		}
		// put down a single item
		if ((key==42 | tmenu.se_star!=0) & (sel!=35 | pos_d==17)) {
			// Puts one onto a same-id stack below 64, or onto an empty slot (id 0) with hold_r;
			// when the hand runs out its id and r are cleared.
			if (item[sel-1].x==hold_id & item[sel-1].y<64 & hold_c>0) {
				item[sel-1].y+= 1;
				hold_c-= 1;
			}
			if (item[sel-1].x==0 & hold_c>0) {
				hold_c-= 1;
				item[sel-1].y+= 1;
				item[sel-1].x= hold_id;
				item[sel-1].r= hold_r;
			}
			if (hold_c==0) {
				hold_id= 0;
				hold_r= 0;
			}
		}
		// take the result, or pick up a single item
		if (key==35 | tmenu.se_pound!=0) {
			// The listing is rebuilt first, so a slot emptied in mode 5 shows its id again at
			// count 1 before the single pickup below.
			if (pos_d==5) {
				fill(page);
			}
			// Result pickup: only from slot 35, never in the furnace, and only into an empty hand
			// or one already holding the result.
			if (sel==35 & (hold_id==res_id | hold_id==0) & pos_d!=2) {
				if (res_id!=0 & pos_d==30) {
					// Mode 30 charges 250 minus the tool's r from _xp and sets hold_r to 250: r
					// 200 costs 50, and with less _xp res_id is cleared so nothing is taken.
					if (_xp- (250- item[32-1].r)>=0) {
						_xp-= 250- item[32-1].r;
						hold_r= 250;
					} else {
						res_id= 0;
					}
				}
				if (res_id!=0 & pos_d<40) {
					// & binds tighter than |, so this reads 101, 102 or 155, or 103 unless slot 27
					// holds 155; each adds 8, giving 9 with the +1 below. The pos_d test always
					// holds here, as the enclosing test already rules out mode 2.
					if (pos_d!=2 && (res_id==101 | res_id==102 | (item[27-1].x!=155) & (res_id==103) | res_id==155)) {
						hold_c+= 8;
					}
					// Slot 27 is read before the grid is used up; ids 33 or 34 there take 2 off
					// the count.
					if (item[27-1].x==33 | item[27-1].x==34) {
						hold_c-= 2;
					}
					// One of every grid slot is used, including empty ones, which i_m leaves at 0.
					i_m(25);
					i_m(26);
					i_m(27);
					i_m(31);
					i_m(32);
					i_m(33);
					i_m(37);
					i_m(38);
					i_m(39);
					// Adds 3 for these ids, so with the +1 below the hand gets 4: 112 made by
					// ci12(9,9) gives 3 + 1. The next list gives 3 and id 54 gives 16; all of
					// these add to what the hand already holds.
					if (res_id==9 | res_id==75 | res_id==66 | res_id==67 | res_id==41 | res_id==76 | res_id==112
							| res_id==147 | res_id==189 | res_id==50) {
						hold_c+= 3;
					}
					if (res_id==5 | res_id==33 | res_id==34 | res_id==68 | res_id==150 | res_id==171) {
						hold_c+= 2;
					}
					if (pos_d!=2 && res_id==54) {
						hold_c+= 15;
					}
					hold_id= res_id;
					hold_c+= 1;
					res_id= 0;
					// New tools get r 250; mode 30 has already set it.
					if (pos_d!=30 && map.istool(hold_id)!=0) {
						hold_r= 250;
					}
				}
				// Trade: repeats while slot 32 still covers the price and the hand stays below 64
				// minus the given count. With price 9 and 20 in the slot it runs twice, leaving 2;
				// the slot's id is cleared when its count runs out.
				if (pos_d>39 && (item[32-1].x==_con_g1.id & item[32-1].y>=_con_g1.c)) {
					hold_id= _con_g2.id;
					for (; item[32-1].y>=_con_g1.c & hold_c<64-_con_g2.c; hold_c+= _con_g2.c) {
						item[32-1].y-= _con_g1.c;
						if (item[32-1].y<=0) {
							item[32-1].x= 0;
						}
					}
					res_id= 0;
					if (pos_d!=30 && map.istool(hold_id)!=0) {
						hold_r= 250;
					}
				}
			}
			// Single pickup: one from the cursor slot into a hand of the same id, taking that
			// slot's r, or into an empty hand, up to 64.
			if (hold_id!=0) {
				if (hold_id==item[sel-1].x & item[sel-1].y>0 & hold_c<64) {
					hold_r= item[sel-1].r;
					hold_c+= 1;
					item[sel-1].y-= 1;
				}
			} else if (item[sel-1].y>0 & hold_c<64) {
				hold_id= item[sel-1].x;
				hold_c+= 1;
				hold_r= item[sel-1].r;
				item[sel-1].y-= 1;
			}
		}
		// drop the selected stack
		if (key==49 | tmenu.se_key1!=0) {
			// Spawns the whole stack as a world drop at x 20*_po plus a random 0 to 4 and y 4
			// above the feet, each passed through F.fI, then empties the slot; its id is cleared
			// next frame.
			map.dropadd(item[sel-1].x, item[sel-1].y,
					F.tI(_pos.x+ F.fI(20*_po)+ F.fI((M.RNG.nextInt() & 0x7fffffff)%5)), F.tI(_pos.y- F.fI(4)),
					item[sel-1].r, 0);
			item[sel-1].y= 0;
		}
		// Mode 1 keeps the cursor on the 3x3 grid and slot 35: any other work-area slot sends it
		// to 35.
		if (pos_d==1 && (sel>39 | (sel>27 & sel<31) | sel==34 | sel==36)) {
			sel= 35;
		}
		// Mode 0 also bars 25 and 31 and, through the down rule, row 37 to 39, leaving 26, 27, 32,
		// 33 and 35 reachable in the work area.
		if (pos_d==0) {
			if (sel>39 | (sel>27 & sel<31) | sel==34 | sel==36) {
				sel= 35;
			}
			if (sel==25) {
				sel= 26;
			}
			if (sel==31) {
				sel= 32;
			}
		}
		// Mode 30 offers slot 32's id as the result only while map.istool accepts it.
		if (sel>24 & pos_d==30) {
			res_id= 0;
			if (map.istool(item[32-1].x)!=0) {
				res_id= item[32-1].x;
			}
		}
		// recipes
		if (sel>24 & pos_d<2) {
			// res_id is rebuilt only while the cursor is in the work area of modes 0 and 1. The
			// first matching pattern wins, and each compares the full grid, so any extra item
			// blocks a match.
			res_id= 0;
			if (ci1(7)!=0) {
				res_id= 9;
			} else if (ci1(77)!=0) {
				res_id= 76;
			} else if (ci1(32)!=0) {
				res_id= 75;
			} else if (ci2(172, 172, 172, 172)!=0) {
				res_id= 79;
			} else if (ci(0, 168, 0, 168, 79, 168, 0, 168, 0)!=0) {
				res_id= 65;
			} else if (ci1(142)!=0) {
				res_id= 150;
			} else if (ci(15, 15, 15, 15, 0, 15, 15, 15, 15)!=0) {
				res_id= 19;
			} else if (ci(9, 9, 9, 9, 0, 9, 9, 9, 9)!=0) {
				res_id= 17;
			} else if (ci(75, 75, 75, 75, 0, 75, 75, 75, 75)!=0) {
				res_id= 17;
			} else if (ci(76, 76, 76, 76, 0, 76, 76, 76, 76)!=0) {
				res_id= 17;
			} else if (ci(0, 0, 9, 0, 9, 9, 9, 9, 9)!=0) {
				res_id= 33;
			} else if (ci(9, 0, 0, 9, 9, 0, 9, 9, 9)!=0) {
				res_id= 34;
			} else if (ci(0, 0, 75, 0, 75, 75, 75, 75, 75)!=0) {
				res_id= 33;
			} else if (ci(75, 0, 0, 75, 75, 0, 75, 75, 75)!=0) {
				res_id= 34;
			} else if (ci(0, 0, 76, 0, 76, 76, 76, 76, 76)!=0) {
				res_id= 33;
			} else if (ci(76, 0, 0, 76, 76, 0, 76, 76, 76)!=0) {
				res_id= 34;
			} else if (ci(112, 0, 112, 112, 112, 112, 112, 0, 112)!=0) {
				res_id= 5;
			} else if (ci12(9, 9)!=0) {
				res_id= 112;
			} else if (ci12(75, 75)!=0) {
				res_id= 112;
			} else if (ci12(76, 76)!=0) {
				res_id= 112;
			} else if (ci12(100, 112)!=0) {
				res_id= 41;
			} else if (ci12(168, 112)!=0) {
				res_id= 67;
			} else if (ci12(112, 15)!=0) {
				res_id= 66;
			} else if (ci2(3, 3, 3, 3)!=0) {
				res_id= 50;
			} else if (ci2(6, 6, 6, 6)!=0) {
				res_id= 51;
			} else if ((ci13(9, 9, 112) | ci13(75, 75, 112) | ci13(76, 76, 112))!=0) {
				res_id= 104;
			} else if ((ci13(9, 112, 112) | ci13(75, 112, 112) | ci13(76, 112, 112))!=0) {
				res_id= 105;
			} else if ((ci(9, 9, 9, 0, 112, 0, 0, 112, 0) | ci(75, 75, 75, 0, 112, 0, 0, 112, 0)
					| ci(76, 76, 76, 0, 112, 0, 0, 112, 0))!=0) {
				res_id= 106;
			} else if ((ci23(9, 9, 9, 112, 0, 112) | ci23(75, 75, 75, 112, 0, 112) | ci23(76, 76, 76, 112, 0, 112))!=0) {
				res_id= 107;
			} else if (ci13(15, 15, 112)!=0) {
				res_id= 108;
			} else if (ci13(15, 112, 112)!=0) {
				res_id= 109;
			} else if (ci(15, 15, 15, 0, 112, 0, 0, 112, 0)!=0) {
				res_id= 110;
			} else if (ci23(15, 15, 15, 112, 0, 112)!=0) {
				res_id= 111;
			} else if (ci13(101, 101, 112)!=0) {
				res_id= 116;
			} else if (ci13(101, 112, 112)!=0) {
				res_id= 117;
			} else if (ci(101, 101, 101, 0, 112, 0, 0, 112, 0)!=0) {
				res_id= 118;
			} else if (ci23(101, 101, 101, 112, 0, 112)!=0) {
				res_id= 119;
			} else if (ci23(101, 101, 0, 112, 0, 112)!=0) {
				res_id= 135;
			} else if (ci13(103, 103, 112)!=0) {
				res_id= 192;
			} else if (ci13(103, 112, 112)!=0) {
				res_id= 193;
			} else if (ci(103, 103, 103, 0, 112, 0, 0, 112, 0)!=0) {
				res_id= 194;
			} else if (ci23(103, 103, 103, 112, 0, 112)!=0) {
				res_id= 195;
			} else if (ci13(102, 102, 112)!=0) {
				res_id= 163;
			} else if (ci13(102, 112, 112)!=0) {
				res_id= 164;
			} else if (ci(102, 102, 102, 0, 112, 0, 0, 112, 0)!=0) {
				res_id= 165;
			} else if (ci23(102, 102, 102, 112, 0, 112)!=0) {
				res_id= 166;
			} else if (ci32(112, 112, 112, 112, 112, 112)!=0) {
				res_id= 38;
			} else if (ci32(9, 0, 9, 9, 9, 9)!=0) {
				res_id= 174;
			} else if (ci32(75, 0, 75, 75, 75, 75)!=0) {
				res_id= 174;
			} else if (ci32(76, 0, 76, 76, 76, 76)!=0) {
				res_id= 174;
			} else if (ci32(24, 24, 24, 9, 9, 9)!=0) {
				res_id= 39;
			} else if (ci32(24, 24, 24, 75, 75, 75)!=0) {
				res_id= 39;
			} else if (ci32(24, 24, 24, 76, 76, 76)!=0) {
				res_id= 39;
			} else if (ci2(40, 40, 40, 40)!=0) {
				res_id= 24;
			} else if (ci32(132, 132, 132, 132, 0, 132)!=0) {
				res_id= 120;
			} else if (ci(132, 0, 132, 132, 132, 132, 132, 132, 132)!=0) {
				res_id= 121;
			} else if (ci(132, 132, 132, 132, 0, 132, 132, 0, 132)!=0) {
				res_id= 122;
			} else if (ci32(132, 0, 132, 132, 0, 132)!=0) {
				res_id= 123;
			} else if (ci32(101, 101, 101, 101, 0, 101)!=0) {
				res_id= 124;
			} else if (ci(101, 0, 101, 101, 101, 101, 101, 101, 101)!=0) {
				res_id= 125;
			} else if (ci(101, 101, 101, 101, 0, 101, 101, 0, 101)!=0) {
				res_id= 126;
			} else if (ci32(101, 0, 101, 101, 0, 101)!=0) {
				res_id= 127;
			} else if (ci32(103, 103, 103, 103, 0, 103)!=0) {
				res_id= 128;
			} else if (ci(103, 0, 103, 103, 103, 103, 103, 103, 103)!=0) {
				res_id= 129;
			} else if (ci(103, 103, 103, 103, 0, 103, 103, 0, 103)!=0) {
				res_id= 130;
			} else if (ci32(103, 0, 103, 103, 0, 103)!=0) {
				res_id= 131;
			} else if (ci32(102, 102, 102, 102, 0, 102)!=0) {
				res_id= 159;
			} else if (ci(102, 0, 102, 102, 102, 102, 102, 102, 102)!=0) {
				res_id= 160;
			} else if (ci(102, 102, 102, 102, 0, 102, 102, 0, 102)!=0) {
				res_id= 161;
			} else if (ci32(102, 0, 102, 102, 0, 102)!=0) {
				res_id= 162;
			} else if (ci(9, 9, 9, 9, 9, 9, 0, 112, 0)!=0) {
				res_id= 43;
			} else if (ci(75, 75, 75, 75, 75, 75, 0, 112, 0)!=0) {
				res_id= 43;
			} else if (ci(76, 76, 76, 76, 76, 76, 0, 112, 0)!=0) {
				res_id= 43;
			} else if (ci23(9, 9, 9, 9, 9, 9)!=0) {
				res_id= 133;
			} else if (ci23(75, 75, 75, 75, 75, 75)!=0) {
				res_id= 133;
			} else if (ci23(76, 76, 76, 76, 76, 76)!=0) {
				res_id= 133;
			} else if ((ci2(0, 101, 101, 0) | ci2(101, 0, 0, 101))!=0) {
				res_id= 134;
			} else if (ci(101, 101, 101, 101, 101, 101, 101, 101, 101)!=0) {
				res_id= 44;
			} else if (ci(103, 103, 103, 103, 103, 103, 103, 103, 103)!=0) {
				res_id= 45;
			} else if (ci(102, 102, 102, 102, 102, 102, 102, 102, 102)!=0) {
				res_id= 46;
			} else if (ci1(44)!=0) {
				res_id= 101;
			} else if (ci1(45)!=0) {
				res_id= 103;
			} else if (ci1(46)!=0) {
				res_id= 102;
			} else if (ci2(140, 140, 140, 140)!=0) {
				res_id= 47;
			} else if (ci1(140)!=0) {
				res_id= 139;
			} else if (ci31(137, 137, 137)!=0) {
				res_id= 141;
			} else if (ci32(101, 101, 101, 101, 101, 101)!=0) {
				res_id= 54;
			} else if (ci(0, 0, 112, 0, 112, 40, 112, 0, 40)!=0) {
				res_id= 143;
			} else if (ci(0, 112, 40, 112, 0, 40, 0, 112, 40)!=0) {
				res_id= 146;
			} else if (ci13(148, 112, 149)!=0) {
				res_id= 147;
			} else if (ci2(101, 0, 0, 148)!=0) {
				res_id= 152;
			} else if (ci32(101, 0, 101, 0, 101, 0)!=0) {
				res_id= 156;
			} else if (ci(155, 155, 155, 155, 155, 155, 155, 155, 155)!=0) {
				res_id= 103;
			} else if (ci1(103)!=0) {
				res_id= 155;
			} else if (ci(171, 171, 171, 171, 169, 171, 171, 171, 171)!=0) {
				res_id= 167;
			} else if (ci31(170, 170, 170)!=0) {
				res_id= 171;
			} else if (ci(0, 101, 0, 101, 168, 101, 0, 101, 0)!=0) {
				res_id= 169;
			} else if (ci32(9, 9, 9, 9, 9, 9)!=0) {
				res_id= 68;
			} else if (ci32(75, 75, 75, 75, 75, 75)!=0) {
				res_id= 68;
			} else if (ci32(76, 76, 76, 76, 76, 76)!=0) {
				res_id= 68;
			} else if (ci(102, 102, 102, 102, 136, 102, 102, 102, 102)!=0) {
				res_id= 173;
			} else if (ci(132, 132, 132, 132, 132, 132, 132, 0, 132)!=0) {
				res_id= 179;
			} else if (ci1(33)!=0) {
				res_id= 34;
			} else if (ci1(34)!=0) {
				res_id= 33;
			} else if (ci23(0, 171, 0, 171, 132, 171)!=0) {
				res_id= 180;
			} else if (ci(9, 9, 9, 180, 180, 180, 9, 9, 9)!=0) {
				res_id= 18;
			} else if (ci(75, 75, 75, 180, 180, 180, 75, 75, 75)!=0) {
				res_id= 18;
			} else if (ci(76, 76, 76, 180, 180, 180, 76, 76, 76)!=0) {
				res_id= 18;
			} else if (ci(44, 44, 44, 0, 101, 0, 101, 101, 101)!=0) {
				res_id= 74;
			} else if (ci(155, 155, 155, 155, 184, 155, 155, 155, 155)!=0) {
				res_id= 185;
			} else if (ci1(170)!=0) {
				res_id= 188;
			} else if (ci(186, 186, 186, 188, 136, 188, 137, 137, 137)!=0) {
				res_id= 187;
			} else if (ci2(190, 190, 190, 190)!=0) {
				res_id= 88;
			} else if (ci2(189, 189, 189, 189)!=0) {
				res_id= 89;
			} else if (ci1(89)!=0) {
				res_id= 189;
			} else if (ci(191, 6, 191, 6, 191, 6, 191, 6, 191)!=0) {
				res_id= 35;
			} else if (ci2(9, 9, 9, 9)!=0) {
				res_id= 20;
			} else if (ci2(75, 75, 75, 75)!=0) {
				res_id= 20;
			} else if (ci2(76, 76, 76, 76)!=0) {
				res_id= 20;
			} else if (ci(53, 53, 53, 53, 151, 53, 53, 53, 53)!=0) {
				res_id= 196;
			}
		}
		// Trades always show the offered id in slot 35; can_trade only colours its outline, and
		// the price is checked again when # is pressed.
		if (pos_d>39 & pos_d<101) {
			res_id= _con_g2.id;
			can_trade= 0;
			if (item[32-1].x==_con_g1.id & item[32-1].y>=_con_g1.c) {
				can_trade= -1;
			}
		}
		// furnace: slot 32 is fuel, slot 33 the input
		if (pos_d==2) {
			// A new unit is taken only when fuel is out: one item from slot 32 gives 5, 3, 10, 8
			// or 1 units by id, and an id not listed is not burned.
			if (fuel<=0) {
				if (ir(32)==7) {
					fuel= 5;
					i_m(32);
				}
				if (ir(32)==77) {
					fuel= 5;
					i_m(32);
				}
				if (ir(32)==32) {
					fuel= 5;
					i_m(32);
				}
				if (ir(32)==9) {
					fuel= 3;
					i_m(32);
				}
				if (ir(32)==75) {
					fuel= 3;
					i_m(32);
				}
				if (ir(32)==76) {
					fuel= 3;
					i_m(32);
				}
				if (ir(32)==13) {
					fuel= 10;
					i_m(32);
				}
				if (ir(32)==100) {
					fuel= 8;
					i_m(32);
				}
				if (ir(32)==112) {
					fuel= 1;
					i_m(32);
				}
			}
			// Slot 33's id picks the output; an id not listed leaves res_id 0, the tick makes
			// nothing, and the fuel burns down anyway.
			res_id= 0;
			if (ir(33)==15) {
				res_id= 3;
			}
			if (ir(33)==11) {
				res_id= 101;
			}
			if (ir(33)==16) {
				res_id= 103;
			}
			if (ir(33)==7) {
				res_id= 100;
			}
			if (ir(33)==114) {
				res_id= 115;
			}
			if (ir(33)==16) {
				res_id= 103;
			}
			if (ir(33)==6) {
				res_id= 12;
			}
			if (ir(33)==144) {
				res_id= 145;
			}
			if (ir(33)==189) {
				res_id= 190;
			}
		}
	} while ((key==48 | tmenu.se_key0!=0)==false);
	// Chest and armor screens write their state back before the work area is emptied below.
	if (pos_d==17) {
		save_chest(pos_x, pos_z, map.now_level);
	}
	if (pos_d==20) {
		savearm();
	}
	// give back what is left in the work area
	if (pos_d!=17 & pos_d!=5 & pos_d!=20) {
		for (iq= 25; iq<= 25+18-1; iq++) {
			// Slot 35 is skipped except in the furnace, where it holds real output; chest and
			// armor contents were saved above and the mode 5 work area holds only the listing.
			if ( item[iq-1].y> 0 & ( iq!=35 | pos_d==2 ) ) {
				ix= item[iq-1].x;
				iz= item[iq-1].y;
				ii= item[iq-1].r;
				item[iq-1].x= 0;
				item[iq-1].y= 0;
				item[iq-1].r= 0;
				additem(ix, iz, ii);
			}
		}
	}
	// The hand also goes back through additem, so with a full inventory it is lost.
	if (hold_id>0 & hold_c>0) {
		additem(hold_id, hold_c, hold_r);
	}
	// Work area emptied and hand images rebuilt, since the selected hotbar slot may have changed.
	clearr();
	refreshii();
	is_ender_chest= 0;
}

/**
 * Draws the HUD: ten life icons on the top row, ten hunger icons below them, _vol v1 icons on a
 * third row, the six hotbar slots centred at the bottom with counts and r bars, and the xp bar
 * above them.
 */
public static  void drawitems() throws Exception {
	int  iz= 0;
	int  ixz= 0;
	for (iz= 1; iz<= 10; iz++) {
		// Heart iz is full while F.fI(iz) is at most _life; init's F.fI(10) fills all ten.
		if (F.fI(iz)<= _life) {
			M.G.drawImage( l1 , 2+ (iz-1)*10 , 2 , 20);
		} else {
			M.G.drawImage( l2 , 2+ (iz-1)*10 , 2 , 20);
		}
		// While effects[2] is above F.fI(0), hun1 is drawn under each hunger icon.
		if (map.effects[ 3-1]>F.fI(0)) {
			M.G.drawImage( hun1 , 1+ (iz-1)*10 , 11 , 20);
		}
		// _hun is a plain count: 7 gives seven hun icons and three hun0.
		if (iz<= _hun) {
			M.G.drawImage( hun , 2+ (iz-1)*10 , 12 , 20);
		} else {
			M.G.drawImage( hun0 , 1+ (iz-1)*10 , 11 , 20);
		}
	}
	if (_vol> 0) {
	for (iz= 1; iz<= _vol; iz++) {
		M.G.drawImage( v1 , 2+ (iz-1)*10 , 22 , 20);
	}
	}
	M.G.setColor(200 , 200 , 200);
	for (ixz = 0; ixz <= 5  ;ixz+= 1){
		M.G.setColor(200 , 200 , 200);
		// Slot ixz+1 starts at width/2-60+20*ixz, so the six 20 px slots span 120 px centred on
		// the screen.
		M.G.drawImage( map.gui_1 , M.I.getWidth()/2- 60+ ixz * 20 , M.I.getHeight()-20 , 20);
	// A hotbar slot shows only when both its id and count are above 0; its count is written even
	// when it is 1.
	if ( item[ ixz +1-1].x>0 & item[ ixz +1-1].y>0 ) {
		M.G.drawImage( map.bi[ item[ ixz +1-1].x-0] , M.I.getWidth()/2- 58+ ixz * 20 , M.I.getHeight()-18 , 20);
		M.G.setColor(255 , 255 , 255);
		M.G.drawString(""+item[ ixz +1-1].y, M.I.getWidth()/2- 58+ ixz * 20 , M.I.getHeight()-20 , 20);
		M.G.setColor(0 , 255 , 0);
		if ( item[ ixz +1-1].r>0 ) {
			M.G.drawLine( M.I.getWidth()/2- 59+ ixz * 20 , M.I.getHeight()-4 , M.I.getWidth()/2- 59+ ixz * 20+ item[ ixz +1-1].r/13 , M.I.getHeight()-4);
		}
	}
		// highlight the selected item
		if ( itemsel== ixz +1 ) {
			M.G.drawImage( map.gui_2 , M.I.getWidth()/2- 61+ ixz * 20, M.I.getHeight()-21 , 20);
		}
	}
		// xp
		iz= _xp%12;
		for (ixz = 0; ixz <= 11  ;ixz+= 1){
			if ( ixz<iz ) {
				M.G.setColor(0 , 250 , 0);
			} else {
				M.G.setColor(0 , 100 , 0);
			}
			M.G.fillRect(M.I.getWidth()/2- 60+ ixz * 10, M.I.getHeight()-26, 8 , 4);
		}
			M.G.setColor(0 , 250 , 0);
			M.G.drawString(""+_xp, M.I.getWidth()/2- 10, M.I.getHeight()-22-tmenu.sh, 20);
}



/**
 * Draws the player at camera offset vlx, vly. The sign of _speed.x picks a walking frame and sets
 * _po; riding draws frame 5; standing draws frame 0, or 4 when anp is above 0. Then come the held
 * item, the boat and the name plate. Each body frame is followed, at the same spot and frame, by
 * the overlays whose flags are set.
 */
public static  void draw(int vlx, int vly, int anp) throws Exception {
	if (_speed.x<F.fI(0)) {
		_po= -1;
		// in_ahorse -1 hides the walking and standing body.
		if (map.in_ahorse!=-1) {
			M.G.drawImage(map.lpers[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			if (b_is_head!=0) {
				M.G.drawImage(b_head_l[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_body!=0) {
				M.G.drawImage(b_body_l[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_legs!=0) {
				M.G.drawImage(b_legs_l[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_foot!=0) {
				M.G.drawImage(b_foot_l[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
		}
	}
	if (_speed.x>F.fI(0)) {
		_po= 1;
		if (map.in_ahorse!=-1) {
			M.G.drawImage(map.rpers[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			if (b_is_head!=0) {
				M.G.drawImage(b_head_r[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_body!=0) {
				M.G.drawImage(b_body_r[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_legs!=0) {
				M.G.drawImage(b_legs_r[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_foot!=0) {
				M.G.drawImage(b_foot_r[ F.tI(anim)-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
		}
	}
	// While riding, facing comes from in_ahorse_des (2 left, else right) and anim is pinned at
	// F.fI(5).
	if ((map.in_ahorse!=0)) {
		if ((map.in_ahorse_des==1)) {
			_po= 1;
		} else if ((map.in_ahorse_des==2)) {
			_po= -1;
		} else {
			_po= 1;
		}
		anim= F.fI(5);
	}
	if ((map.in_ahorse!=0)) {
		if ( _po== -1 ) {
			// Riding frames shift 4 px left when facing left and 12 px when facing right, instead
			// of the usual 8.
			M.G.drawImage(map.lpers[ 5-0], F.tI(_pos.x- F.fI(4) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			if (b_is_head!=0) {
				M.G.drawImage(b_head_l[ 5-0], F.tI(_pos.x- F.fI(4) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_body!=0) {
				M.G.drawImage(b_body_l[ 5-0], F.tI(_pos.x- F.fI(4) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_legs!=0) {
				M.G.drawImage(b_legs_l[ 5-0], F.tI(_pos.x- F.fI(4) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_foot!=0) {
				M.G.drawImage(b_foot_l[ 5-0], F.tI(_pos.x- F.fI(4) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
		}
		if ( _po==1 ) {
			M.G.drawImage(map.rpers[ 5-0], F.tI(_pos.x- F.fI(12) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			if (b_is_head!=0) {
				M.G.drawImage(b_head_r[ 5-0], F.tI(_pos.x- F.fI(12) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_body!=0) {
				M.G.drawImage(b_body_r[ 5-0], F.tI(_pos.x- F.fI(12) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_legs!=0) {
				M.G.drawImage(b_legs_r[ 5-0], F.tI(_pos.x- F.fI(12) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
			if (b_is_foot!=0) {
				M.G.drawImage(b_foot_r[ 5-0], F.tI(_pos.x- F.fI(12) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
		}
	
	}
	// standing still
	if (map.in_ahorse!=-1) {
		if ((_speed.x==F.fI(0) & anp==0)) {
			if ( _po==1 ) {
				M.G.drawImage(map.rpers[ 0-0], F.tI(_pos.x)- 8 + vlx,F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				if (b_is_head!=0) {
					M.G.drawImage(b_head_r[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_body!=0) {
					M.G.drawImage(b_body_r[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_legs!=0) {
					M.G.drawImage(b_legs_r[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_foot!=0) {
					M.G.drawImage(b_foot_r[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
			}
			if ( _po==-1 ) {
				M.G.drawImage(map.lpers[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				if (b_is_head!=0) {
					M.G.drawImage(b_head_l[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_body!=0) {
					M.G.drawImage(b_body_l[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_legs!=0) {
					M.G.drawImage(b_legs_l[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_foot!=0) {
					M.G.drawImage(b_foot_l[ 0-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
			}
			// _po 0 draws ipers with no armor overlays.
			if (_po==0) {
				M.G.drawImage(ipers, F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
		}
	
		if ( _speed.x==F.fI(0) & anp>0 ) {
			if ( _po==1 ) {
				M.G.drawImage(map.rpers[ 4-0], F.tI(_pos.x)- 8 + vlx,F.tI(_pos.y)- 32 + vly, 20);
				if (b_is_head!=0) {
					M.G.drawImage(b_head_r[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_body!=0) {
					M.G.drawImage(b_body_r[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_legs!=0) {
					M.G.drawImage(b_legs_r[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_foot!=0) {
					M.G.drawImage(b_foot_r[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
			}
			if ( _po==-1 ) {
				M.G.drawImage(map.lpers[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				if (b_is_head!=0) {
					M.G.drawImage(b_head_l[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_body!=0) {
					M.G.drawImage(b_body_l[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_legs!=0) {
					M.G.drawImage(b_legs_l[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
				if (b_is_foot!=0) {
					M.G.drawImage(b_foot_l[ 4-0], F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
				}
			}
			if (_po==0) {
				M.G.drawImage(ipers, F.tI(_pos.x- F.fI(8) + F.fI(vlx)),F.tI(_pos.y- F.fI(32) + F.fI(vly)), 20);
			}
		}
	}
	// items in hand
	if ( _it>0 ) {
		// Moving, the item moves with anim; standing, it moves with anim2, sideways by F.M(anim2,
		// F.fI(2)) for ids over 100. Ids over 100 hang 23 above the feet, others 20.
		if ( _speed.x!=F.fI(0) ) {
			if ( _it>100 ) {
				if ( _po==1 ) {
					M.G.drawImage(_iil, F.tI( _pos.x+ F.fI(vlx) + anim ), F.tI( _pos.y- F.fI(23) -anim+ F.fI(vly) ), 20);
				}
				if ( _po==-1 ) {
					M.G.drawImage(_iir, F.tI( _pos.x- F.fI(15) + F.fI(vlx) + F.fI(5) -anim ), F.tI( _pos.y- F.fI(23) -anim+ F.fI(vly) ), 20);
				}
			} else {
				if ( _po==1 ) {
					M.G.drawImage(_iil, F.tI( _pos.x+ F.fI(vlx) + anim ), F.tI( _pos.y- F.fI(20) -anim+ F.fI(vly) ), 20);
				}
				if ( _po==-1 ) {
					M.G.drawImage(_iir, F.tI( _pos.x- F.fI(15) + F.fI(vlx) + F.fI(5) -anim ), F.tI( _pos.y- F.fI(20) -anim+ F.fI(vly) ), 20);
				}
			}
		} else {
			if ( _it>100 ) {
				if ( _po==1 ) {
					M.G.drawImage(_iil, F.tI( _pos.x+ F.fI(vlx) + F.M(anim2, F.fI(2)) ), F.tI( _pos.y- F.fI(23) + F.fI(vly) - anim2), 20);
				}
				if ( _po==-1 ) {
					M.G.drawImage(_iir, F.tI( _pos.x+ F.fI(vlx) - F.M(anim2, F.fI(2)) - F.fI(10) ), F.tI( _pos.y- F.fI(23) + F.fI(vly) - anim2), 20);
				}
			} else {
				if ( _po==1 ) {
					M.G.drawImage(_iil, F.tI( _pos.x+ F.fI(vlx) + anim2 ), F.tI( _pos.y- F.fI(20) + F.fI(vly) - anim2), 20);
				}
				if ( _po==-1 ) {
					M.G.drawImage(_iir, F.tI( _pos.x+ F.fI(vlx) - anim2 - F.fI(10) ), F.tI( _pos.y- F.fI(20) + F.fI(vly) - anim2), 20);
				}
			}
		}
	}
	// boat
	if (map.in_boat!=0) {
		// The boat is drawn over the body, 16 px left and 32 px up from the feet point.
		M.G.drawImage(boat, F.tI(_pos.x)+ vlx-16, F.tI(_pos.y)+ vly-32, 20);
	}
	// name plate
	if ( map.isnick== -1 ) {
		M.G.setColor(0, 0, 0);
		// Drawn twice, black one pixel up and left and then white, so the name has a shadow.
		M.G.drawString(String.valueOf('[')+(_nick)+String.valueOf(']')    , F.tI(_pos.x)-_nick_pos-1+vlx, (F.tI(_pos.y)+vly-33-tmenu.sh), 20);
		M.G.setColor(255, 255, 255);
		M.G.drawString(String.valueOf('[')+(_nick)+String.valueOf(']')    , F.tI(_pos.x)-_nick_pos+vlx, (F.tI(_pos.y)+vly-32-tmenu.sh), 20);
	}
}	



/**
 * Moves the player one step. It stops horizontal speed at walls and world edges, advances x and
 * looks up the ground height. Some tiles slow movement; vertical speed and gravity apply only
 * while the player is above the ground, and on landing it snaps to the ground and applies fall
 * damage.
 */
public static  void perstep(int pos_d) throws Exception {
	int  ir= 0;
	int  iz= 0;
	map.kl= F.tI(_pos.x);
	ir= map.getid(F.tI(_pos.x), F.tI(_pos.y- F.fI(2)));
	iz= map.getid(F.tI(_pos.x+ F.fI(_po*4)), F.tI(_pos.y- F.fI(8)));
	// Ids 33 and 34 at the feet or 8 above, one probe ahead, turn off the wall test, so the player
	// passes through them.
	if (ir!=34 & ir!=33 & iz!=34 & iz!=33) {
		if ( _speed.x<F.fI(0) ) {
			// Probes 4 ahead at 8 and 24 above the feet; a hit stops horizontal movement for this
			// step.
			if (( map.iscoll( F.tI(_pos.x- F.fI(4)), F.tI(_pos.y- F.fI(8)) )| map.iscoll( F.tI(_pos.x- F.fI(4)), F.tI(_pos.y- F.fI(24)) ) )!=0) {
				_speed.x = F.fI(0);
			}
		}
		if ( _speed.x>F.fI(0) ) {
			if (( map.iscoll( F.tI(_pos.x+ F.fI(4)), F.tI(_pos.y- F.fI(8)) )| map.iscoll( F.tI(_pos.x+ F.fI(4)), F.tI(_pos.y- F.fI(24)) ) )!=0) {
				_speed.x = F.fI(0);
			}
		}
	}
	// Edge limits: no leftward move below F.fI(17) and no rightward move beyond
	// F.fI((128-1)*16-4), that is F.fI(2028).
	if ((_pos.x<F.fI(17)) & (_speed.x<F.fI(0))) {
		_speed.x = F.fI(0);
	}
	if ((_pos.x>F.fI((128-1)*16-4)) & (_speed.x>F.fI(0))) {
		_speed.x = F.fI(0);
	}
	_pos.x+= F.M(_speed.x, map.deltatime);
	_target.y = map.gettarget(F.tI(_pos.x), F.tI(_pos.y));
	// Tiles 4 and 13 subtract F.D(step, F.fI(2)) from the x move just made and cap vertical speed
	// at F.fI(2); tile 40 below does the same subtraction only on odd gtime ticks.
	if ((map.map[map.dsx-1][map.dsy-1]==4 | map.map[map.dsx-1][map.dsy-1]==13)) {
		_pos.x-= F.D(F.M(_speed.x, map.deltatime), F.fI(2));
		if (_speed.y>F.fI(2)) {
			_speed.y= F.fI(2);
		}
	}
	if (( map.map[map.dsx-1][map.dsy-1]==40) & (( map.gtime&1)!=0)) {
		_pos.x-= F.D(F.M(_speed.x, map.deltatime), F.fI(2));
	}
	
	// A solid tile 30 above the feet stops upward movement.
	if (_speed.y<F.fI(0) &&  map.iscoll( F.tI(_pos.x), F.tI(_pos.y- F.fI(30)) )!=0) {
		_speed.y = F.fI(0);
	}
	// Vertical movement applies only above the ground height; in tile 40 it happens only on odd
	// gtime ticks, and with pos_d 0 the fall speed there is capped at F.fI(1).
	if ( _pos.y<F.fI(_target.y) ) {
		if ( map.map[map.dsx-1][map.dsy-1]==40 ) {
			if ( pos_d==0 && _speed.y>F.fI(1) ) {
				_speed.y= F.fI(1);
			}
			if (( map.gtime&1)!=0) {
				_pos.y+= F.M(_speed.y, map.deltatime);
			}
		} else {
		_pos.y+= F.M(_speed.y, map.deltatime);
		}
		// Gravity is added with pos_d 0, outside tiles 5 and 84, or in a boat outside tile 4.
		if ( pos_d==0 | ( map.map[map.dsx-1][map.dsy-1]!=5 & map.map[map.dsx-1][map.dsy-1]!=84 ) | ( map.in_boat!=0 & map.map[map.dsx-1][map.dsy-1]!=4 ) ) {
			_speed.y+= F.M(F.fI(1), map.deltatime);
		}
	}
	// landing
	if ( _pos.y>F.fI(_target.y) ) {
		_pos.y= F.fI(_target.y);
		// Landing faster than F.fI(15) costs F.D(_speed.y, F.fI(5)) life. Worn feet ids 123, 127,
		// 131 and 162 then add back F.fI(1) to F.fI(4) on every landing, and landing faster than
		// F.fI(27) removes the feet piece from _arm4.
		if ( _speed.y>F.fI(15) ) {
			_life-= F.D(_speed.y, F.fI(5));
		}
		if ((_arm4.x== 123)) {
			_life+= F.fI(1);
		}
		if ((_arm4.x== 127)) {
			_life+= F.fI(2);
		}
		if ((_arm4.x== 131)) {
			_life+= F.fI(3);
		}
		if ((_arm4.x== 162)) {
			_life+= F.fI(4);
		}
		if ( _speed.y>F.fI(27) ) {
			_arm4.x= 0;
		}
		// Vertical speed is zeroed so the next step starts at rest on the ground.
		_speed.y= F.fI(0);
	}
}

/**
 * Advances the walk animation unless freeze is non-zero, and applies tile 36's life loss of
 * F.fI(5). A worn head piece gives back F.fI(3), F.fI(5), F.fI(4) or F.fI(5) for ids 120, 124, 128
 * or 159.
 */
public static  void persecond(int pos_d, int freeze) throws Exception {
	// anim
	if ( freeze==0 ) {
	// in_boat -1 resets anim to 0; otherwise it advances and wraps after F.fI(3), and riding pins
	// it at F.fI(4).
	if (map.in_boat!=-1) {
		anim+= F.M(F.fI(1), map.deltatime);
	} else {
		anim= F.fI(0);
	}
	if ( anim>F.fI(3) ) {
		anim= F.fI(0);
	}
	if (map.in_ahorse!=0) {
		anim= F.fI(4);
	}
	}
	if ( map.map[map.dsx-1][map.dsy-1]==36 ) {
		_life-= F.fI(5);
		if ((_arm1.x== 120)) {
			_life+= F.fI(3);
		}
		if ((_arm1.x== 124)) {
			_life+= F.fI(5);
		}
		if ((_arm1.x== 128)) {
			_life+= F.fI(4);
		}
		if ((_arm1.x== 159)) {
			_life+= F.fI(5);
		}
	}
}

/**
 * Adds F.M(F.fI(1), map.deltatime) to _life only while _hun is 9 or more.
 */
public static  void returnlife() throws Exception {
	if (_hun>=9) {
		_life+= F.M(F.fI(1), map.deltatime);
	}
}


/**
 * Picks up at most one drop per call: the first of map's ten drops within 13 px of the player on
 * both axes goes through additem and its entry is cleared. The hand images are rebuilt only when
 * the selected hotbar slot's id changed, for example when the drop filled that empty slot.
 */
public static  void droprefresh() throws Exception {
	int  io= 0;
	int  ix= 0;
	for (io= 1; io<= 10; io++) {
		if ( map.drop[io-1].id!=0 ) {
			if (( Math.abs(map.drop[io-1].x-F.tI(_pos.x)))<14 & ( Math.abs(map.drop[io-1].y-F.tI(_pos.y)))<14 ) {
				ix= item[itemsel-1].x;
				additem(map.drop[io-1].id, map.drop[io-1].c, map.drop[io-1].r);
				map.drop[io-1].im= map.nil;
				map.drop[io-1].id= 0;
				map.drop[io-1].r= 0;
				if ( item[itemsel-1].x!=ix ) {
					refreshii();
				}
				break;
			}
		}
	}
}




/**
 * Sets starting life, left facing and hotbar slot 1; the static initializer calls it last, and
 * itemsel 1 keeps item[itemsel-1] in range for refreshii.
 */
public static  void init() throws Exception {
	_life = F.fI(10);
	_po = -1;
	itemsel = 1;
}

/**
 * Cuts the head row (y 0) of /bron_mask.png into six 16x32 frames per facing at x 0, 16, 32, 16,
 * 48, 64, so frame 3 repeats frame 1 as in the character frames; the right set uses transform 2.
 * The three offsets for va 1, 3 or 4 are then passed to Lib_effects.change as channels 1, 2 and 3
 * on every frame; va 2 leaves all three at 0. The mask is reloaded from resources on each call.
 */
public static  void loadarmhead(int va) throws Exception {
	Image  bron_mask= Image.createImage( 1, 1);
	int  ii= 0;
	int  ir= 0;
	int  ix= 0;
	int  iz= 0;
	bron_mask= Image.createImage("/bron_mask.png");
	b_is_head= -1;
	b_head_l[ 0-0]= Lib_canvas.rotate_image_from_image(bron_mask, 0,0, 16, 32,0);
	b_head_l[ 1-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,0, 16, 32,0);
	b_head_l[ 2-0]= Lib_canvas.rotate_image_from_image(bron_mask, 32,0, 16, 32,0);
	b_head_l[ 3-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,0, 16, 32,0);
	b_head_l[ 4-0]= Lib_canvas.rotate_image_from_image(bron_mask, 48,0, 16, 32,0);
	b_head_l[ 5-0]= Lib_canvas.rotate_image_from_image(bron_mask, 64,0, 16, 32,0);
	b_head_r[ 0-0]= Lib_canvas.rotate_image_from_image(bron_mask, 0,0, 16, 32,2);
	b_head_r[ 1-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,0, 16, 32,2);
	b_head_r[ 2-0]= Lib_canvas.rotate_image_from_image(bron_mask, 32,0, 16, 32,2);
	b_head_r[ 3-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,0, 16, 32,2);
	b_head_r[ 4-0]= Lib_canvas.rotate_image_from_image(bron_mask, 48,0, 16, 32,2);
	b_head_r[ 5-0]= Lib_canvas.rotate_image_from_image(bron_mask, 64,0, 16, 32,2);
	if (va==1) {
		ii= 122- 160;
		ir= 84- 160;
		iz= 59- 160;
	}
	if (va==3) {
		ii= 219- 160;
		ir= 162- 160;
		iz= 19- 160;
	}
	if (va==4) {
		ii= 30- 160;
		ir= 138- 160;
		iz= 119- 160;
	}
	for (ix= 0; ix<= 5; ix++) {
		b_head_l[ix-0]= Lib_effects.change( b_head_l[ix-0] , 1 , ii);
		b_head_l[ix-0]= Lib_effects.change( b_head_l[ix-0] , 2 , ir);
		b_head_l[ix-0]= Lib_effects.change( b_head_l[ix-0] , 3 , iz);
		b_head_r[ix-0]= Lib_effects.change( b_head_r[ix-0] , 1 , ii);
		b_head_r[ix-0]= Lib_effects.change( b_head_r[ix-0] , 2 , ir);
		b_head_r[ix-0]= Lib_effects.change( b_head_r[ix-0] , 3 , iz);
	}
}

/**
 * Same steps as loadarmhead for the body row at y 32, with the same va offsets.
 */
public static  void loadarmbody(int va) throws Exception {
	Image  bron_mask= Image.createImage( 1, 1);
	int  ii= 0;
	int  ir= 0;
	int  ix= 0;
	int  iz= 0;
	bron_mask= Image.createImage("/bron_mask.png");
	b_is_body= -1;
	b_body_l[ 0-0]= Lib_canvas.rotate_image_from_image(bron_mask, 0,32, 16, 32,0);
	b_body_l[ 1-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,32, 16, 32,0);
	b_body_l[ 2-0]= Lib_canvas.rotate_image_from_image(bron_mask, 32,32, 16, 32,0);
	b_body_l[ 3-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,32, 16, 32,0);
	b_body_l[ 4-0]= Lib_canvas.rotate_image_from_image(bron_mask, 48,32, 16, 32,0);
	b_body_l[ 5-0]= Lib_canvas.rotate_image_from_image(bron_mask, 64,32, 16, 32,0);
	b_body_r[ 0-0]= Lib_canvas.rotate_image_from_image(bron_mask, 0,32, 16, 32,2);
	b_body_r[ 1-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,32, 16, 32,2);
	b_body_r[ 2-0]= Lib_canvas.rotate_image_from_image(bron_mask, 32,32, 16, 32,2);
	b_body_r[ 3-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,32, 16, 32,2);
	b_body_r[ 4-0]= Lib_canvas.rotate_image_from_image(bron_mask, 48,32, 16, 32,2);
	b_body_r[ 5-0]= Lib_canvas.rotate_image_from_image(bron_mask, 64,32, 16, 32,2);
	if (va==1) {
		ii= 122- 160;
		ir= 84- 160;
		iz= 59- 160;
	}
	if (va==3) {
		ii= 219- 160;
		ir= 162- 160;
		iz= 19- 160;
	}
	if (va==4) {
		ii= 30- 160;
		ir= 138- 160;
		iz= 119- 160;
	}
	for (ix= 0; ix<= 5; ix++) {
		b_body_l[ix-0]= Lib_effects.change( b_body_l[ix-0] , 1 , ii);
		b_body_l[ix-0]= Lib_effects.change( b_body_l[ix-0] , 2 , ir);
		b_body_l[ix-0]= Lib_effects.change( b_body_l[ix-0] , 3 , iz);
		b_body_r[ix-0]= Lib_effects.change( b_body_r[ix-0] , 1 , ii);
		b_body_r[ix-0]= Lib_effects.change( b_body_r[ix-0] , 2 , ir);
		b_body_r[ix-0]= Lib_effects.change( b_body_r[ix-0] , 3 , iz);
	}
}

/**
 * Same steps as loadarmhead for the legs row at y 64.
 */
public static  void loadarmlegs(int va) throws Exception {
	Image  bron_mask= Image.createImage( 1, 1);
	int  ii= 0;
	int  ir= 0;
	int  ix= 0;
	int  iz= 0;
	bron_mask= Image.createImage("/bron_mask.png");
	b_is_legs= -1;
	b_legs_l[ 0-0]= Lib_canvas.rotate_image_from_image(bron_mask, 0,64, 16, 32,0);
	b_legs_l[ 1-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,64, 16, 32,0);
	b_legs_l[ 2-0]= Lib_canvas.rotate_image_from_image(bron_mask, 32,64, 16, 32,0);
	b_legs_l[ 3-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,64, 16, 32,0);
	b_legs_l[ 4-0]= Lib_canvas.rotate_image_from_image(bron_mask, 48,64, 16, 32,0);
	b_legs_l[ 5-0]= Lib_canvas.rotate_image_from_image(bron_mask, 64,64, 16, 32,0);
	b_legs_r[ 0-0]= Lib_canvas.rotate_image_from_image(bron_mask, 0,64, 16, 32,2);
	b_legs_r[ 1-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,64, 16, 32,2);
	b_legs_r[ 2-0]= Lib_canvas.rotate_image_from_image(bron_mask, 32,64, 16, 32,2);
	b_legs_r[ 3-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,64, 16, 32,2);
	b_legs_r[ 4-0]= Lib_canvas.rotate_image_from_image(bron_mask, 48,64, 16, 32,2);
	b_legs_r[ 5-0]= Lib_canvas.rotate_image_from_image(bron_mask, 64,64, 16, 32,2);
	if (va==1) {
		ii= 122- 160;
		ir= 84- 160;
		iz= 59- 160;
	}
	if (va==3) {
		ii= 219- 160;
		ir= 162- 160;
		iz= 19- 160;
	}
	if (va==4) {
		ii= 30- 160;
		ir= 138- 160;
		iz= 119- 160;
	}
	for (ix= 0; ix<= 5; ix++) {
		b_legs_l[ix-0]= Lib_effects.change( b_legs_l[ix-0] , 1 , ii);
		b_legs_l[ix-0]= Lib_effects.change( b_legs_l[ix-0] , 2 , ir);
		b_legs_l[ix-0]= Lib_effects.change( b_legs_l[ix-0] , 3 , iz);
		b_legs_r[ix-0]= Lib_effects.change( b_legs_r[ix-0] , 1 , ii);
		b_legs_r[ix-0]= Lib_effects.change( b_legs_r[ix-0] , 2 , ir);
		b_legs_r[ix-0]= Lib_effects.change( b_legs_r[ix-0] , 3 , iz);
	}
}

/**
 * Same steps as loadarmhead for the feet row at y 96.
 */
public static  void loadarmfoot(int va) throws Exception {
	Image  bron_mask= Image.createImage( 1, 1);
	int  ii= 0;
	int  ir= 0;
	int  ix= 0;
	int  iz= 0;
	bron_mask= Image.createImage("/bron_mask.png");
	b_is_foot= -1;
	b_foot_l[ 0-0]= Lib_canvas.rotate_image_from_image(bron_mask, 0,96, 16, 32,0);
	b_foot_l[ 1-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,96, 16, 32,0);
	b_foot_l[ 2-0]= Lib_canvas.rotate_image_from_image(bron_mask, 32,96, 16, 32,0);
	b_foot_l[ 3-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,96, 16, 32,0);
	b_foot_l[ 4-0]= Lib_canvas.rotate_image_from_image(bron_mask, 48,96, 16, 32,0);
	b_foot_l[ 5-0]= Lib_canvas.rotate_image_from_image(bron_mask, 64,96, 16, 32,0);
	b_foot_r[ 0-0]= Lib_canvas.rotate_image_from_image(bron_mask, 0,96, 16, 32,2);
	b_foot_r[ 1-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,96, 16, 32,2);
	b_foot_r[ 2-0]= Lib_canvas.rotate_image_from_image(bron_mask, 32,96, 16, 32,2);
	b_foot_r[ 3-0]= Lib_canvas.rotate_image_from_image(bron_mask, 16,96, 16, 32,2);
	b_foot_r[ 4-0]= Lib_canvas.rotate_image_from_image(bron_mask, 48,96, 16, 32,2);
	b_foot_r[ 5-0]= Lib_canvas.rotate_image_from_image(bron_mask, 64,96, 16, 32,2);
	if (va==1) {
		ii= 122- 160;
		ir= 84- 160;
		iz= 59- 160;
	}
	if (va==3) {
		ii= 219- 160;
		ir= 162- 160;
		iz= 19- 160;
	}
	if (va==4) {
		ii= 30- 160;
		ir= 138- 160;
		iz= 119- 160;
	}
	for (ix= 0; ix<= 5; ix++) {
		b_foot_l[ix-0]= Lib_effects.change( b_foot_l[ix-0] , 1 , ii);
		b_foot_l[ix-0]= Lib_effects.change( b_foot_l[ix-0] , 2 , ir);
		b_foot_l[ix-0]= Lib_effects.change( b_foot_l[ix-0] , 3 , iz);
		b_foot_r[ix-0]= Lib_effects.change( b_foot_r[ix-0] , 1 , ii);
		b_foot_r[ix-0]= Lib_effects.change( b_foot_r[ix-0] , 2 , ir);
		b_foot_r[ix-0]= Lib_effects.change( b_foot_r[ix-0] , 3 , iz);
	}
}


/**
 * Points all twelve head frames at the shared b_nil and clears the flag, so draw skips the head
 * overlay; the body, legs and feet versions below do the same for their sets.
 */
public static  void cleararmhead() throws Exception {
	int  ii= 0;
	b_is_head= 0;
	for (ii= 0; ii<= 5; ii++) {
		b_head_r[ii-0]= b_nil;
		b_head_l[ii-0]= b_nil;
	}
}

public static  void cleararmbody() throws Exception {
	int  ii= 0;
	b_is_body= 0;
	for (ii= 0; ii<= 5; ii++) {
		b_body_r[ii-0]= b_nil;
		b_body_l[ii-0]= b_nil;
	}
}

public static  void cleararmlegs() throws Exception {
	int  ii= 0;
	b_is_legs= 0;
	for (ii= 0; ii<= 5; ii++) {
		b_legs_r[ii-0]= b_nil;
		b_legs_l[ii-0]= b_nil;
	}
}

public static  void cleararmfoot() throws Exception {
	int  ii= 0;
	b_is_foot= 0;
	for (ii= 0; ii<= 5; ii++) {
		b_foot_r[ii-0]= b_nil;
		b_foot_l[ii-0]= b_nil;
	}
}


/**
 * Loads the character sheet from resources, or from rescraft/char.png under map.root when that
 * file exists, and cuts it into map.lpers and map.rpers with the same frame layout as the armor
 * mask. It then loads the HUD and boat images; until it runs, draw and drawitems use the 1x1
 * placeholders.
 */
public static  void persload() throws Exception {
	Image  char_sheet= Image.createImage( 1, 1);
	char_sheet= Image.createImage("/char.png");
	if ( Lib_jsr75i.file_exists(( map.root+ "rescraft/char.png" ))==1 ) {
		char_sheet= Lib_imloadjsr75.loadimage(( map.root+ "rescraft/char.png"));
	}
	map.lpers[ 0-0]= Lib_canvas.rotate_image_from_image(char_sheet, 0,0, 16, 32,0);
	map.lpers[ 1-0]= Lib_canvas.rotate_image_from_image(char_sheet, 16,0, 16, 32,0);
	map.lpers[ 2-0]= Lib_canvas.rotate_image_from_image(char_sheet, 32,0, 16, 32,0);
	map.lpers[ 3-0]= Lib_canvas.rotate_image_from_image(char_sheet, 16,0, 16, 32,0);
	map.lpers[ 4-0]= Lib_canvas.rotate_image_from_image(char_sheet, 48,0, 16, 32,0);
	map.lpers[ 5-0]= Lib_canvas.rotate_image_from_image(char_sheet, 64,0, 16, 32,0);
	map.rpers[ 0-0]= Lib_canvas.rotate_image_from_image(char_sheet, 0,0, 16, 32,2);
	map.rpers[ 1-0]= Lib_canvas.rotate_image_from_image(char_sheet, 16,0, 16, 32,2);
	map.rpers[ 2-0]= Lib_canvas.rotate_image_from_image(char_sheet, 32,0, 16, 32,2);
	map.rpers[ 3-0]= Lib_canvas.rotate_image_from_image(char_sheet, 16,0, 16, 32,2);
	map.rpers[ 4-0]= Lib_canvas.rotate_image_from_image(char_sheet, 48,0, 16, 32,2);
	map.rpers[ 5-0]= Lib_canvas.rotate_image_from_image(char_sheet, 64,0, 16, 32,2);
	l1= Image.createImage("/l1.png");
	l2= Image.createImage("/l2.png");
	v1= Image.createImage("/vol.png");
	hun= Image.createImage("/hungry.png");
	hun0= Image.createImage("/hungry_f0.png");
	hun1= Image.createImage("/hungry_f1.png");
	// boat
	boat= Image.createImage("/boat.png");
}

// rethrows any throwable from the static initializer unchanged
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// The cast to T is unchecked and erased at run time, so the throwable leaves as it is, checked
	// or not, without a throws clause; the RuntimeException return type only lets callers write
	// throw.
	throw (T) thrown;
}

}
