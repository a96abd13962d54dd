package app.context;

// Generated resource identifiers.
public abstract class SecondaryResourceIds {

    /**
     * Each uppercase letter has seven fields: plain and "_0" to "_5". Every value is a
     * compile-time constant inlined into readers, so any change needs dependent classes
     * recompiled.
     */
    public static final int RES_A   = 2131886136;
    /**
     * Within one suffix column, values rise with the letter, but the steps vary. RES_A_0 is
     * 2131886333, RES_B_0 is 2131886334 and RES_C_0 is 2131886336. No value can be derived from a
     * neighbour.
     */
    public static final int RES_A_0 = 2131886333;
    public static final int RES_A_1 = 2131886477;
    public static final int RES_A_2 = 2131886580;
    public static final int RES_A_3 = 2131886700;
    public static final int RES_A_4 = 2131886794;
    public static final int RES_A_5 = 2131886908;
    /**
     * Within one letter, the suffixes are not a fixed stride apart. RES_A_1 - RES_A_0 = 144 but
     * RES_B_1 - RES_B_0 = 146.
     */
    public static final int RES_B   = 2131886137;
    public static final int RES_B_0 = 2131886334;
    public static final int RES_B_1 = 2131886480;
    public static final int RES_B_2 = 2131886581;
    public static final int RES_B_3 = 2131886701;
    public static final int RES_B_4 = 2131886795;
    public static final int RES_B_5 = 2131886910;
    public static final int RES_C   = 2131886138;
    public static final int RES_C_0 = 2131886336;
    public static final int RES_C_1 = 2131886481;
    public static final int RES_C_2 = 2131886582;
    public static final int RES_C_3 = 2131886702;
    public static final int RES_C_4 = 2131886796;
    public static final int RES_C_5 = 2131886916;
    public static final int RES_D   = 2131886142;
    public static final int RES_D_0 = 2131886338;
    public static final int RES_D_1 = 2131886482;
    public static final int RES_D_2 = 2131886584;
    public static final int RES_D_3 = 2131886703;
    public static final int RES_D_4 = 2131886802;
    public static final int RES_D_5 = 2131886919;
    /**
     * The plain column jumps here from 2131886142 to 2131886197. Letter order still matches
     * numeric order.
     */
    public static final int RES_E   = 2131886197;
    public static final int RES_E_0 = 2131886339;
    public static final int RES_E_1 = 2131886486;
    public static final int RES_E_2 = 2131886585;
    public static final int RES_E_3 = 2131886705;
    public static final int RES_E_4 = 2131886803;
    public static final int RES_E_5 = 2131886924;
    public static final int RES_F   = 2131886203;
    public static final int RES_F_0 = 2131886343;
    public static final int RES_F_1 = 2131886489;
    public static final int RES_F_2 = 2131886586;
    public static final int RES_F_3 = 2131886718;
    public static final int RES_F_4 = 2131886804;
    public static final int RES_F_5 = 2131886925;
    public static final int RES_G   = 2131886204;
    public static final int RES_G_0 = 2131886344;
    public static final int RES_G_1 = 2131886490;
    public static final int RES_G_2 = 2131886587;
    public static final int RES_G_3 = 2131886719;
    public static final int RES_G_4 = 2131886805;
    public static final int RES_G_5 = 2131886929;
    public static final int RES_H   = 2131886207;
    public static final int RES_H_0 = 2131886347;
    public static final int RES_H_1 = 2131886491;
    public static final int RES_H_2 = 2131886588;
    public static final int RES_H_3 = 2131886721;
    public static final int RES_H_4 = 2131886806;
    public static final int RES_H_5 = 2131886930;
    public static final int RES_I   = 2131886209;
    public static final int RES_I_0 = 2131886351;
    public static final int RES_I_1 = 2131886492;
    public static final int RES_I_2 = 2131886589;
    public static final int RES_I_3 = 2131886722;
    public static final int RES_I_4 = 2131886807;
    public static final int RES_I_5 = 2131886934;
    public static final int RES_J   = 2131886211;
    public static final int RES_J_0 = 2131886352;
    public static final int RES_J_1 = 2131886497;
    public static final int RES_J_2 = 2131886590;
    public static final int RES_J_3 = 2131886723;
    public static final int RES_J_4 = 2131886808;
    public static final int RES_J_5 = 2131886940;
    public static final int RES_K   = 2131886212;
    public static final int RES_K_0 = 2131886353;
    public static final int RES_K_1 = 2131886498;
    public static final int RES_K_2 = 2131886591;
    public static final int RES_K_3 = 2131886724;
    public static final int RES_K_4 = 2131886809;
    public static final int RES_K_5 = 2131886941;
    public static final int RES_L   = 2131886214;
    public static final int RES_L_0 = 2131886354;
    public static final int RES_L_1 = 2131886504;
    public static final int RES_L_2 = 2131886592;
    public static final int RES_L_3 = 2131886725;
    public static final int RES_L_4 = 2131886811;
    public static final int RES_L_5 = 2131886942;
    public static final int RES_M   = 2131886217;
    public static final int RES_M_0 = 2131886355;
    public static final int RES_M_1 = 2131886505;
    public static final int RES_M_2 = 2131886594;
    public static final int RES_M_3 = 2131886726;
    public static final int RES_M_4 = 2131886814;
    public static final int RES_M_5 = 2131886948;
    public static final int RES_N   = 2131886219;
    public static final int RES_N_0 = 2131886356;
    public static final int RES_N_1 = 2131886506;
    public static final int RES_N_2 = 2131886595;
    public static final int RES_N_3 = 2131886727;
    public static final int RES_N_4 = 2131886815;
    public static final int RES_N_5 = 2131886952;
    public static final int RES_O   = 2131886222;
    public static final int RES_O_0 = 2131886358;
    public static final int RES_O_1 = 2131886508;
    public static final int RES_O_2 = 2131886596;
    public static final int RES_O_3 = 2131886728;
    public static final int RES_O_4 = 2131886817;
    public static final int RES_O_5 = 2131886953;
    public static final int RES_P   = 2131886227;
    public static final int RES_P_0 = 2131886360;
    public static final int RES_P_1 = 2131886509;
    public static final int RES_P_2 = 2131886597;
    public static final int RES_P_3 = 2131886729;
    public static final int RES_P_4 = 2131886832;
    public static final int RES_P_5 = 2131886954;
    public static final int RES_Q   = 2131886228;
    public static final int RES_Q_0 = 2131886361;
    public static final int RES_Q_1 = 2131886510;
    public static final int RES_Q_2 = 2131886599;
    public static final int RES_Q_3 = 2131886730;
    public static final int RES_Q_4 = 2131886841;
    public static final int RES_Q_5 = 2131886955;
    public static final int RES_R   = 2131886233;
    public static final int RES_R_0 = 2131886364;
    public static final int RES_R_1 = 2131886512;
    public static final int RES_R_2 = 2131886601;
    public static final int RES_R_3 = 2131886740;
    public static final int RES_R_4 = 2131886843;
    public static final int RES_R_5 = 2131886961;
    public static final int RES_S   = 2131886239;
    public static final int RES_S_0 = 2131886365;
    public static final int RES_S_1 = 2131886513;
    public static final int RES_S_2 = 2131886602;
    public static final int RES_S_3 = 2131886741;
    public static final int RES_S_4 = 2131886852;
    public static final int RES_S_5 = 2131886962;
    public static final int RES_T   = 2131886242;
    public static final int RES_T_0 = 2131886368;
    public static final int RES_T_1 = 2131886514;
    public static final int RES_T_2 = 2131886603;
    public static final int RES_T_3 = 2131886743;
    public static final int RES_T_4 = 2131886853;
    public static final int RES_T_5 = 2131886963;
    /**
     * Another jump in the plain column, from 2131886242 to 2131886287.
     */
    public static final int RES_U   = 2131886287;
    public static final int RES_U_0 = 2131886369;
    public static final int RES_U_1 = 2131886515;
    public static final int RES_U_2 = 2131886604;
    public static final int RES_U_3 = 2131886744;
    public static final int RES_U_4 = 2131886854;
    public static final int RES_U_5 = 2131886966;
    public static final int RES_V   = 2131886288;
    public static final int RES_V_0 = 2131886370;
    public static final int RES_V_1 = 2131886536;
    public static final int RES_V_2 = 2131886606;
    public static final int RES_V_3 = 2131886745;
    public static final int RES_V_4 = 2131886857;
    public static final int RES_V_5 = 2131886967;
    public static final int RES_W   = 2131886289;
    public static final int RES_W_0 = 2131886372;
    public static final int RES_W_1 = 2131886537;
    public static final int RES_W_2 = 2131886607;
    public static final int RES_W_3 = 2131886746;
    public static final int RES_W_4 = 2131886860;
    public static final int RES_W_5 = 2131886969;
    public static final int RES_X   = 2131886290;
    public static final int RES_X_0 = 2131886373;
    public static final int RES_X_1 = 2131886541;
    public static final int RES_X_2 = 2131886608;
    public static final int RES_X_3 = 2131886747;
    public static final int RES_X_4 = 2131886861;
    public static final int RES_X_5 = 2131886971;
    public static final int RES_Y   = 2131886291;
    public static final int RES_Y_0 = 2131886377;
    public static final int RES_Y_1 = 2131886546;
    public static final int RES_Y_2 = 2131886618;
    public static final int RES_Y_3 = 2131886748;
    public static final int RES_Y_4 = 2131886862;
    public static final int RES_Y_5 = 2131886972;
    public static final int RES_Z   = 2131886292;
    public static final int RES_Z_0 = 2131886378;
    public static final int RES_Z_1 = 2131886547;
    public static final int RES_Z_2 = 2131886625;
    public static final int RES_Z_3 = 2131886749;
    public static final int RES_Z_4 = 2131886863;
    public static final int RES_Z_5 = 2131886973;

    /**
     * Lowercase plain values (2131886108 to 2131886135) sit below every uppercase plain value.
     * Sorting by value puts them first, not after the uppercase ones.
     */
    public static final int RES_LC_A   = 2131886108;
    /**
     * Lowercase letters have one more suffix column than uppercase. Lowercase "_0" lines up in
     * range with nothing in the uppercase block, so code must not mix the two by suffix number.
     */
    public static final int RES_LC_A_0 = 2131886293;
    public static final int RES_LC_A_1 = 2131886379;
    public static final int RES_LC_A_2 = 2131886548;
    public static final int RES_LC_A_3 = 2131886630;
    public static final int RES_LC_A_4 = 2131886750;
    public static final int RES_LC_A_5 = 2131886864;
    /**
     * Only RES_LC_A, RES_LC_B and RES_LC_C have a "_6" field. Any lookup of "_6" for other
     * lowercase letters has no matching constant.
     */
    public static final int RES_LC_A_6 = 2131886980;
    public static final int RES_LC_B   = 2131886109;
    public static final int RES_LC_B_0 = 2131886294;
    public static final int RES_LC_B_1 = 2131886380;
    public static final int RES_LC_B_2 = 2131886549;
    public static final int RES_LC_B_3 = 2131886631;
    public static final int RES_LC_B_4 = 2131886752;
    public static final int RES_LC_B_5 = 2131886865;
    public static final int RES_LC_B_6 = 2131886981;
    public static final int RES_LC_C   = 2131886110;
    public static final int RES_LC_C_0 = 2131886295;
    public static final int RES_LC_C_1 = 2131886385;
    public static final int RES_LC_C_2 = 2131886550;
    public static final int RES_LC_C_3 = 2131886638;
    public static final int RES_LC_C_4 = 2131886753;
    public static final int RES_LC_C_5 = 2131886866;
    public static final int RES_LC_C_6 = 2131886982;
    /**
     * From here on, lowercase letters stop at "_5".
     */
    public static final int RES_LC_D   = 2131886111;
    public static final int RES_LC_D_0 = 2131886299;
    public static final int RES_LC_D_1 = 2131886386;
    public static final int RES_LC_D_2 = 2131886552;
    public static final int RES_LC_D_3 = 2131886641;
    public static final int RES_LC_D_4 = 2131886754;
    public static final int RES_LC_D_5 = 2131886867;
    public static final int RES_LC_E   = 2131886112;
    public static final int RES_LC_E_0 = 2131886300;
    public static final int RES_LC_E_1 = 2131886388;
    public static final int RES_LC_E_2 = 2131886554;
    public static final int RES_LC_E_3 = 2131886643;
    public static final int RES_LC_E_4 = 2131886759;
    public static final int RES_LC_E_5 = 2131886868;
    public static final int RES_LC_F   = 2131886113;
    public static final int RES_LC_F_0 = 2131886301;
    public static final int RES_LC_F_1 = 2131886391;
    public static final int RES_LC_F_2 = 2131886555;
    public static final int RES_LC_F_3 = 2131886644;
    public static final int RES_LC_F_4 = 2131886764;
    public static final int RES_LC_F_5 = 2131886869;
    public static final int RES_LC_G   = 2131886114;
    public static final int RES_LC_G_0 = 2131886302;
    public static final int RES_LC_G_1 = 2131886392;
    public static final int RES_LC_G_2 = 2131886556;
    public static final int RES_LC_G_3 = 2131886645;
    public static final int RES_LC_G_4 = 2131886766;
    public static final int RES_LC_G_5 = 2131886870;
    /**
     * RES_LC_G is 2131886114 but RES_LC_H is 2131886116. The plain column is not contiguous here,
     * so adding 1 per letter fails.
     */
    public static final int RES_LC_H   = 2131886116;
    public static final int RES_LC_H_0 = 2131886303;
    public static final int RES_LC_H_1 = 2131886405;
    public static final int RES_LC_H_2 = 2131886557;
    public static final int RES_LC_H_3 = 2131886651;
    public static final int RES_LC_H_4 = 2131886767;
    public static final int RES_LC_H_5 = 2131886871;
    public static final int RES_LC_I   = 2131886117;
    public static final int RES_LC_I_0 = 2131886306;
    public static final int RES_LC_I_1 = 2131886406;
    public static final int RES_LC_I_2 = 2131886558;
    public static final int RES_LC_I_3 = 2131886652;
    public static final int RES_LC_I_4 = 2131886768;
    public static final int RES_LC_I_5 = 2131886872;
    public static final int RES_LC_J   = 2131886118;
    public static final int RES_LC_J_0 = 2131886310;
    public static final int RES_LC_J_1 = 2131886407;
    public static final int RES_LC_J_2 = 2131886559;
    public static final int RES_LC_J_3 = 2131886654;
    public static final int RES_LC_J_4 = 2131886769;
    public static final int RES_LC_J_5 = 2131886873;
    public static final int RES_LC_K   = 2131886119;
    public static final int RES_LC_K_0 = 2131886312;
    public static final int RES_LC_K_1 = 2131886408;
    public static final int RES_LC_K_2 = 2131886560;
    public static final int RES_LC_K_3 = 2131886655;
    public static final int RES_LC_K_4 = 2131886770;
    public static final int RES_LC_K_5 = 2131886874;
    public static final int RES_LC_L   = 2131886120;
    public static final int RES_LC_L_0 = 2131886313;
    public static final int RES_LC_L_1 = 2131886414;
    public static final int RES_LC_L_2 = 2131886561;
    public static final int RES_LC_L_3 = 2131886656;
    public static final int RES_LC_L_4 = 2131886771;
    public static final int RES_LC_L_5 = 2131886875;
    public static final int RES_LC_M   = 2131886121;
    public static final int RES_LC_M_0 = 2131886314;
    public static final int RES_LC_M_1 = 2131886421;
    public static final int RES_LC_M_2 = 2131886562;
    public static final int RES_LC_M_3 = 2131886657;
    public static final int RES_LC_M_4 = 2131886776;
    public static final int RES_LC_M_5 = 2131886876;
    public static final int RES_LC_N   = 2131886122;
    public static final int RES_LC_N_0 = 2131886316;
    public static final int RES_LC_N_1 = 2131886422;
    public static final int RES_LC_N_2 = 2131886563;
    public static final int RES_LC_N_3 = 2131886658;
    public static final int RES_LC_N_4 = 2131886781;
    public static final int RES_LC_N_5 = 2131886877;
    public static final int RES_LC_O   = 2131886123;
    public static final int RES_LC_O_0 = 2131886317;
    public static final int RES_LC_O_1 = 2131886423;
    public static final int RES_LC_O_2 = 2131886564;
    public static final int RES_LC_O_3 = 2131886659;
    public static final int RES_LC_O_4 = 2131886782;
    public static final int RES_LC_O_5 = 2131886878;
    public static final int RES_LC_P   = 2131886124;
    public static final int RES_LC_P_0 = 2131886318;
    public static final int RES_LC_P_1 = 2131886427;
    public static final int RES_LC_P_2 = 2131886565;
    public static final int RES_LC_P_3 = 2131886661;
    public static final int RES_LC_P_4 = 2131886783;
    public static final int RES_LC_P_5 = 2131886879;
    public static final int RES_LC_Q   = 2131886125;
    public static final int RES_LC_Q_0 = 2131886319;
    public static final int RES_LC_Q_1 = 2131886429;
    public static final int RES_LC_Q_2 = 2131886566;
    /**
     * The "_3" column jumps here from 2131886661 to 2131886688, even though the letters are
     * adjacent.
     */
    public static final int RES_LC_Q_3 = 2131886688;
    public static final int RES_LC_Q_4 = 2131886784;
    public static final int RES_LC_Q_5 = 2131886880;
    public static final int RES_LC_R   = 2131886126;
    public static final int RES_LC_R_0 = 2131886320;
    public static final int RES_LC_R_1 = 2131886433;
    public static final int RES_LC_R_2 = 2131886568;
    public static final int RES_LC_R_3 = 2131886689;
    public static final int RES_LC_R_4 = 2131886785;
    public static final int RES_LC_R_5 = 2131886881;
    public static final int RES_LC_S   = 2131886127;
    public static final int RES_LC_S_0 = 2131886321;
    public static final int RES_LC_S_1 = 2131886435;
    public static final int RES_LC_S_2 = 2131886569;
    public static final int RES_LC_S_3 = 2131886690;
    public static final int RES_LC_S_4 = 2131886786;
    public static final int RES_LC_S_5 = 2131886885;
    public static final int RES_LC_T   = 2131886128;
    public static final int RES_LC_T_0 = 2131886322;
    public static final int RES_LC_T_1 = 2131886445;
    public static final int RES_LC_T_2 = 2131886570;
    public static final int RES_LC_T_3 = 2131886691;
    public static final int RES_LC_T_4 = 2131886787;
    public static final int RES_LC_T_5 = 2131886887;
    /**
     * RES_LC_T is 2131886128 and RES_LC_U is 2131886130, another gap of 2 in the plain column.
     */
    public static final int RES_LC_U   = 2131886130;
    public static final int RES_LC_U_0 = 2131886323;
    public static final int RES_LC_U_1 = 2131886446;
    public static final int RES_LC_U_2 = 2131886571;
    public static final int RES_LC_U_3 = 2131886692;
    public static final int RES_LC_U_4 = 2131886788;
    public static final int RES_LC_U_5 = 2131886888;
    public static final int RES_LC_V   = 2131886131;
    public static final int RES_LC_V_0 = 2131886324;
    public static final int RES_LC_V_1 = 2131886448;
    public static final int RES_LC_V_2 = 2131886572;
    public static final int RES_LC_V_3 = 2131886693;
    public static final int RES_LC_V_4 = 2131886789;
    public static final int RES_LC_V_5 = 2131886897;
    public static final int RES_LC_W   = 2131886132;
    public static final int RES_LC_W_0 = 2131886326;
    public static final int RES_LC_W_1 = 2131886456;
    public static final int RES_LC_W_2 = 2131886575;
    public static final int RES_LC_W_3 = 2131886694;
    public static final int RES_LC_W_4 = 2131886790;
    public static final int RES_LC_W_5 = 2131886898;
    public static final int RES_LC_X   = 2131886133;
    public static final int RES_LC_X_0 = 2131886327;
    public static final int RES_LC_X_1 = 2131886457;
    public static final int RES_LC_X_2 = 2131886576;
    public static final int RES_LC_X_3 = 2131886697;
    public static final int RES_LC_X_4 = 2131886791;
    public static final int RES_LC_X_5 = 2131886901;
    public static final int RES_LC_Y   = 2131886134;
    public static final int RES_LC_Y_0 = 2131886328;
    public static final int RES_LC_Y_1 = 2131886461;
    public static final int RES_LC_Y_2 = 2131886577;
    public static final int RES_LC_Y_3 = 2131886698;
    public static final int RES_LC_Y_4 = 2131886792;
    public static final int RES_LC_Y_5 = 2131886902;
    /**
     * RES_LC_Z is 2131886135 and uppercase RES_A is 2131886136. The two plain columns are adjacent
     * in value but declared in the opposite order in this file.
     */
    public static final int RES_LC_Z   = 2131886135;
    public static final int RES_LC_Z_0 = 2131886331;
    public static final int RES_LC_Z_1 = 2131886474;
    public static final int RES_LC_Z_2 = 2131886578;
    public static final int RES_LC_Z_3 = 2131886699;
    public static final int RES_LC_Z_4 = 2131886793;
    public static final int RES_LC_Z_5 = 2131886907;

}
