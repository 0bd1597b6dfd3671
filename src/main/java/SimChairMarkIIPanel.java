/*
 * Draws a cockpit instrument panel at 25 frames per second from sensor lines read over a serial
 * port, and plays a sine tone whose frequency follows the received vario value. serialEvent parses
 * each line into shared fields, and draw reads them through a fixed chain of gauge routines:
 * horizon, clinometer, compass, altimeter, vertical speed, then engine current, temperature,
 * voltage and a timer. No routine saves or restores the transform matrix, so each gauge is placed
 * relative to what the previous one left, and the call order must be kept. keyPressed drives
 * compass correction, volume, altimeter mode and timers.
 */
import ddf.minim.AudioOutput;
import ddf.minim.Minim;
import ddf.minim.ugens.Oscil;
import ddf.minim.ugens.Waves;

import processing.core.PApplet;
import processing.core.PVector;
import processing.serial.Serial;

public class SimChairMarkIIPanel extends PApplet {

	Minim minim;
	AudioOutput out;
	Oscil wave;

	public class vsi {
		public float altitude;
		public long timer;
	}

	int W = 1024;
	int H = 600;
	//Instrument scaling factors and parameters
	float Pitch, Bank,Azimuth;
	float ArtificialHoizonMagnificationFactor = 0.4f;
	float CompassMagnificationFactor = 0.8f;
	float AltimeterMagnificationFactor = 1.0f;
	float clinometer_magnification_factor = 1.0f;
	float SpanAngle = 120.0f;
	/**
	 * Each gauge sets these just before calling CircularScale, which reads them with SpanAngle; a
	 * gauge that skips one inherits the previous gauge's value.
	 */
	int NumberOfScaleMajorDivisions;
	int NumberOfScaleMinorDivisions;
	PVector v1,v2;
	int accel_sensivity = 16384;
	//sensor values
	float accel_x, accel_y, accel_z;
	float mag_hdg,mag_hdg_filtered,prev_mag_hdg;
	int correction = 0;
	/**
	 * Compass holds the displayed magnetic heading at this value while new readings stay within 2
	 * degrees of it.
	 */
	int smoothHeadingDegrees;   
	int previousDegree;
	int mag_source = 0;
	/**
	 * AltimeterPointer draws its red marker here and turns the altitude readout red above it.
	 */
	int altitude_limit = 325;


	/**
	 * Starts outside the ±60 range IVSI accepts, so vertical speed shows "init" until a serial
	 * line sets it.
	 */
	float vs = -1000.0f;
	Serial port;  // Create object from Serial class
	float Phi, Theta, Psi,vario;
	float alt_abs,alt_rel;
	int counter = 0;
	//ALTIMETER VARIABLES
	vsi measurement1;
	int ALT_MEASUREMENTS = 20;
	int VS_MEASUREMENTS = 10;
	int buffer_ready = 0;
	/**
	 * One slot larger than ALT_MEASUREMENTS because serialEvent reads
	 * alt_buffer[alt_buffer_counter] before testing the counter, which reaches ALT_MEASUREMENTS.
	 */
	float[] alt_buffer = new float[ALT_MEASUREMENTS+1];
	int alt_buffer_counter = 0;
	float alt_filtered = 0.0f;
	float[] vs_buffer = new float[VS_MEASUREMENTS+1];
	int vs_counter = 0;
	float amp = 0.5f;
	int altimeter_selector = 0;
	int ABS = 0;
	int REL = 1;

	// ENGINE GAUGES
	int RIGHT = 0;
	/**
	 * Indices into the engine arrays; as instance fields, RIGHT and LEFT hide PApplet's constants
	 * of the same name throughout this class.
	 */
	int LEFT = 1;
	int REAR = 2;
	/**
	 * One entry per engine; ovc and ovh become 1 once a reading reaches the red range, and no
	 * shown code clears them.
	 */
	float[] amps = new float[3];
	float[] ovc = new float[3];
	float[] temp = new float[3];
	float[] ovh = new float[3];
	float[] voltage = new float[1];
	float[] vlow = new float[1];
	//engine timer
	int COUNTDOWN = 1;
	int INC = 0;
	int timer_type = INC;
	long inc_timer;
	long inc_ts1;
	long inc_ts2;
	long inc_delay;
	long dec_ts1;
	long dec_ts2;
	int inc_timer_working = 0;
	int dec_timer_working = 0;
	/**
	 * Countdown length in milliseconds while stopped; starting turns it into an absolute deadline
	 * on the millis() clock.
	 */
	int countdown_ts = 300000;
	long dec_timer = countdown_ts;
	/**
	 * Remaining-time limits below which timer_parse colours a countdown yellow and then red.
	 */
	long dec_timer_yellow_treshold = 120000;
	long dec_timer_red_treshold = 60000;
	String compass_driver = "acc";


	/**
	 * Opens the audio line with a 440 Hz sine at half amplitude; draw retunes it every frame.
	 */
	public void setup() {
		frameRate(25);
		rectMode(CENTER);
		strokeCap(SQUARE);
		minim = new Minim(this);
		out = minim.getLineOut();
		wave = new Oscil(440,0.5f,Waves.SINE);
		wave.patch(out);
		//initiate serial connection to read in data from MPU6050
		println(Serial.list());
		port = new Serial(this, "/dev/ttyUSB0", 38400);  //Change this to your port name.
		// serialEvent is then called once per complete newline-terminated line.
		port.bufferUntil('\n');
	}

	/**
	 * Processing resets the matrix only when draw begins, so each gauge's translate, rotate and
	 * scale stack on the earlier gauges'. The tone follows vario in hertz, which is 0 until a
	 * serial line arrives.
	 */
	public void draw() {
		//sound playback
		wave.setFrequency(vario);
		wave.setAmplitude(amp);
		background(0);
		// HORIZON GAUGE
		horizon_gauge();
		// CLINOMETER
		ball_clinometer();
		// COMPASS
		Compass();
		// ALTIMETER
		Altimeter();
		// IVSI
		IVSI();
		engine_panel();
	}

	// ENGINE GAUGE functions
	// FUNCTION: engine panel
	// a panel for all engine gauges and timers
	public void engine_panel() {
		// ivsi_pointer left a quarter turn in place, so this makes a half turn and the translate
		// is read in that flipped frame, at an overall scale of 0.32; the gauges turn their labels
		// by 180 degrees for this reason.
		scale(1.0f);
		rotate(radians(90));
		translate(2450,1000);

		//SIMULATION
		//amps
		amps[RIGHT] = 30;
		amps[LEFT] = 7;
		amps[REAR] = 16;
		//temp
		temp[RIGHT] = 60;
		temp[LEFT] = 50;
		temp[REAR] = 85;
		//volts
		voltage[0] = 10.4f;

		// AMPS
		engine_current_gauge(LEFT);
		translate(-410,0);
		engine_current_gauge(REAR);
		translate(-410,0);
		engine_current_gauge(RIGHT);
		// The current gauges sit 410 apart along x; adding 820 returns to the first column and
		// -460 moves to the next row.
		translate(820,-460);
		// TEMP
		engine_temp_gauge(LEFT);
		translate(-410,0);
		engine_temp_gauge(REAR);
		translate(-410,0);
		engine_temp_gauge(RIGHT);
		translate(820,-460);
		// BATT VOLTAGE
		batt_voltage_gauge(0);
		// TIMER
		translate(0,-400);
		timer_gauge();
	}

	// FUNCTION: timer_gauge
	// displays timer
	// timer_type: INC -> incremental timer
	// 		 COUNTDOWN -> countdown timer
	public void timer_gauge() {
		// The half turn makes the text upright inside the flipped panel; fill stays white unless
		// timer_parse recolours it.
		stroke(30);
		noFill();
		rect(0,0,400,200);
		rect(50,20,200,80);
		rect(0,-65,100,40);
		fill(255);
		//flip text 
		rotate(radians(180));

		//timer counter
		if (timer_type==INC) {
			// The timer not shown keeps its stamps and a running one is recomputed from millis()
			// when shown again, so switching display does not stop it.
			timer_inc();
			textSize(40);
			text("inc",0,80);

		}else {
			timer_dec();
			textSize(40);
			text("dec",0,80);
		}
	}

	//*****************************
	// TIMERS
	//*****************************
	public void timer_inc() {

		// While running, elapsed time is measured from inc_delay, the resume time less the value
		// shown at the stop, once a resume has set it, otherwise from the start stamp. While
		// stopped, the last value is redrawn.
		if (inc_timer_working == 1) {
			if (inc_delay>0) {
				inc_timer = millis() - inc_delay;
			} else {
				inc_timer = millis() - inc_ts1;
			}
			timer_parse(inc_timer);
		} else {
			timer_parse(inc_timer);
		}
	}

	public void timer_dec() {

		// Remaining time is the deadline minus millis(): started at 10000 ms with 300000, the
		// deadline is 310000 and at 70000 ms it shows 240000.
		if (dec_timer_working == 1) {
			if (dec_ts2>0) {
				dec_timer = (dec_ts2+dec_ts1) - millis();
			} else {
				dec_timer = countdown_ts - millis();
			}
			timer_parse(dec_timer);
		} else {
			timer_parse(dec_timer);
		}


	}

	public void timer_parse(long timer) {
		// Whole minutes by integer division; the loop takes seconds modulo 60 for non-negative
		// input. Example: 125400 gives 2 minutes and 125 seconds, reduced to 5.
		long minutes = (timer/1000)/60;
		String min = nf(minutes,2,0);
		long seconds = (timer/1000);
		while (seconds>59) {
			seconds = seconds - 60;
		}
		// Only countdowns are recoloured; red is tested second so it overrides yellow, e.g. 45000
		// is red, 90000 yellow.
		if (timer_type==COUNTDOWN) {
			if (timer<dec_timer_yellow_treshold) {
				fill(255,255,0);
			}
			if (timer<dec_timer_red_treshold) {
				fill(235,21,21);
			}
		}
		String sec = nf(seconds,2,0);
		text(min,-100,0);
		text(":",-50,0);
		text(sec,0,0);

	}

	// FUNCTION: engine_temp_gauge
	// displays engine temperature
	public void engine_temp_gauge(int engine) {
		// temperature gauge objects
		noStroke();
		fill(51);
		ellipse(0,0,400,400);
		// SpanAngle is not set here, so the 180 left by the earlier gauges applies to both halves
		// of this scale.
		NumberOfScaleMajorDivisions = 6;
		NumberOfScaleMinorDivisions = 12;
		CircularScale(485);
		fill(255);
		textSize(40);
		// This half turn and the one at the end make a full turn, so the frame leaves the gauge
		// with its orientation unchanged for engine_panel's next translate.
		rotate(radians(180));
		text("30",0,170);
		text("50",120,80);
		text("70",120,-60);
		text("90",0,-140);
		textSize(60);
		// temperature units
		text("C",-50,130);
		// temperature pointer
		engine_temp_gauge_pointer(engine);
		rotate(radians(180));
	}

	// FUNCTION:engine_temp_gauge_pointer
	// temperature pointer
	public void engine_temp_gauge_pointer(int engine) {
		// overheat warning
		noStroke();
		textSize(40);
		// ovh is latched by the >= 80 branch below on an earlier frame, so the label stays red
		// after the temperature falls.
		if (ovh[engine]>0) {
			fill(235,21,21);
		} else {
			fill(80);
		}
		text("overheat",-30,50);
		textSize(60);
		fill(255);

		// color temperature numeric value
		if (temp[engine]>=40 && temp[engine]<60) {
			fill(114,210,29);
		}
		// Below 40 the digits stay white; 40 up to 60 green, 60 up to 80 yellow, 80 and above red.
		if (temp[engine]>=60 && temp[engine]<80) {
			fill(255,255,0);
		} else if (temp[engine]>=80) {
			fill(235,21,21);
			ovh[engine] = 1;
		}

		//temperature value
		text(round(temp[engine]),-130,0);

		//temperature pointer
		float temp_pointer = map(temp[engine],30,90,0,-180);   
		// map turns 30..90 into 0..-180 degrees without clamping, e.g. 60 gives -90.
		rotate(radians(temp_pointer));
		ellipse(0,0,30,30);
		rect(0,65,10,130);
		rotate(-radians(temp_pointer));
	}

	// FUNCTION: engine_current_gauge
	// displays engine current 
	public void engine_current_gauge(int engine) {
		// current gauge objects
		noStroke();
		fill(51);
		ellipse(0,0,400,400);
		NumberOfScaleMajorDivisions = 6;
		NumberOfScaleMinorDivisions = 12;
		CircularScale(485);
		fill(255);
		textSize(40);
		rotate(radians(180));
		text("0",0,170);
		text("10",120,80);
		text("20",120,-60);
		text("30",0,-140);
		textSize(60);
		// current units
		text("A",-50,130);
		// current pointer
		engine_current_gauge_pointer(engine);
		// orientation fix
		rotate(radians(180));
	}

	// FUNCTION:engine_current_gauge_pointer
	// current pointer
	public void engine_current_gauge_pointer(int engine) {
		// over current headline
		noStroke();
		textSize(40);
		if (ovc[engine]>0) {
			fill(235,21,21);
		} else {
			fill(80);
		}
		text("overcurrent",-30,50);
		// current numeric value
		fill(255);
		textSize(60);
		// Above 5 and below 15 green, 15 up to 18 yellow, 18 and above red and latched in ovc; 5
		// or less stays white.
		if (amps[engine]>5 && amps[engine]<15) {
			fill(114,210,29);
		}
		if (amps[engine]>=15 && amps[engine]<18) {
			fill(255,255,0);
		} else if (amps[engine]>=18) {
			fill(235,21,21);
			ovc[engine] = 1;
		}
		text(round(amps[engine]),-130,0);
		// instrument pointer
		float amps_pointer = map(amps[engine],0,30,0,-180);   
		// 0..30 amps maps to 0..-180 degrees, so 16 amps turns the needle -96 degrees.
		rotate(radians(amps_pointer));
		ellipse(0,0,30,30);
		rect(0,65,10,130);
		rotate(-radians(amps_pointer));
	}

	// FUNCTION: batt_voltage_gauge
	// displays battery voltage
	public void batt_voltage_gauge(int batt) {
		// voltage gauge objects
		noStroke();
		fill(51);
		ellipse(0,0,400,400);
		NumberOfScaleMajorDivisions = 6;
		NumberOfScaleMinorDivisions = 12;
		CircularScale(485);
		fill(255);
		textSize(40);
		rotate(radians(180));
		text("9",0,170);
		text("10",120,80);
		text("11",120,-60);
		text("12",0,-140);
		textSize(60);
		// voltage units
		text("V",-50,130);

		// voltage pointer
		batt_voltage_pointer(batt);
		// orientation fix
		rotate(radians(180));
	}

	// FUNCTION:batt_voltage_pointer
	// voltage pointer
	public void batt_voltage_pointer(int batt) {
		// battery warning label
		noStroke();
		textSize(40);
		// The label lights only below 9 volts, while the digits already turn red under 10.
		if (voltage[batt] < 9) {
			fill(235,21,21);
		} else {
			fill(80);
		}
		text("low voltage",-30,50);
		fill(255);
		textSize(60);

		// color voltage numeric value
		if (voltage[batt]>11) {
			fill(114,210,29);
		} 
		if (voltage[batt]>=10 && voltage[batt]<=11) {
			fill(255,255,0);
		}
		else if (voltage[batt] < 10) {
			fill(235,21,21);
			vlow[batt] = 1;
		}
		//voltage numeric value
		String volt = nf(voltage[batt],1,0);
		text(volt,-100,-30);

		//voltage pointer
		float amps_pointer = map(voltage[batt],9,12,0,-180);   
		// 9..12 volts maps to 0..-180 degrees; 10.4 volts gives about -84 degrees.
		rotate(radians(amps_pointer));
		ellipse(0,0,30,30);
		rect(0,65,10,130);
		rotate(-radians(amps_pointer));

	}

	public float round_float(float val,int dp) {
		// Truncates toward zero: 3.149 with dp 2 becomes 314.9, then 314, then 3.14. A call with
		// an int second argument resolves to this overload, not the float one.
		return ((int)(val*pow(10,dp))/pow(10,dp));
	}



	//HORIZON GAUGE
	public void horizon_gauge() {
		// Angles are refreshed first; Horizon then sets the scale and centre that the later
		// horizon parts draw around.
		MakeAnglesDependentOnMPU6050();
		Horizon();                // PROCESS SOLID BODY AND SPHERE
		PitchScale();
		// Axis turns by -Bank, opposite to the ground's +Bank in Horizon, and the turn is undone
		// before the fixed borders and symbol.
		rotate(-Bank);
		Axis();                   //PROCESS AXIS OF AIRCRAFT
		rotate( Bank);
		Borders();
		Plane();	
	}

	/**
	 * Rejects any line that does not split into exactly 19 fields; only the first 11 are read, and
	 * parseFloat yields NaN for text that is not a number.
	 */
	public void serialEvent(Serial port){ 
		String input = port.readStringUntil('\n');
		if(input != null){
			input = trim(input);
			String[] values = split(input, " ");
			//check if correct data recieved
			if (values.length == 19) {
				// PARSE SENSOR VALUES
				float phi = parseFloat(values[0]);
				float theta = parseFloat(values[1]);
				float psi = parseFloat(values[2]);
				float accel_x_raw = parseFloat(values[3]);
				float accel_y_raw = parseFloat(values[4]);
				float accel_z_raw = parseFloat(values[5]);
				// x and y are scaled by 1/8192 and z by 2/8192, then truncated to hundredths: a
				// raw y of 4000 gives 0.488, stored as 0.48.
				int accel_x_rounded = parseInt((accel_x_raw/8192)*100);
				int accel_y_rounded = parseInt((accel_y_raw/8192)*100);
				int accel_z_rounded = parseInt((accel_z_raw*2/8192)*100);
				Phi = phi;
				Theta = theta;
				Psi = psi;
				accel_x = (float)accel_x_rounded/100;
				accel_y = (float)accel_y_rounded/100;
				accel_z =(float)accel_z_rounded/100; 
				mag_hdg = parseFloat(values[6]);
				alt_abs = parseFloat(values[7]);
				alt_rel = parseFloat(values[8]);
				vario = parseFloat(values[9]);
				vs = parseFloat(values[10]);
				//altimeter calculations
				if (alt_buffer[alt_buffer_counter] == 0 && alt_buffer_counter<ALT_MEASUREMENTS) {
					// Stores the first ALT_MEASUREMENTS values of alt_abs, then sets buffer_ready
					// on the next line; later readings are not added.
					alt_buffer[alt_buffer_counter] = alt_abs;
					alt_buffer_counter++;
				}else if (alt_buffer_counter == ALT_MEASUREMENTS) {
					buffer_ready = 1;
				}

			}
		}
	}

	// *************************************************************************************************
	public void MakeAnglesDependentOnMPU6050() {
		Bank    = -Phi;
		// Theta 0.1 gives Pitch of about 31.4 horizon units, the shift of the ground edge.
		Pitch   = Theta * PI * 400 / 4;  // 4 is response coefficient
		Azimuth = Psi;
	}

	//BALL  CLINOMETER
	public void ball_clinometer() {
		ball_clinometer_frame(); 
		ball_clinometer_ball();  
		ball_clinometer_scale();
	}

	//FUNCTION:Clinometer frame
	public void ball_clinometer_frame() {
		noStroke();
		// 390 units down in the horizon's 0.4 scale; the translate stays for the compass.
		translate(0,390);
		fill(51);
		rect(0,0,400,100);
		ellipse(-200,0,100,100);
		ellipse(200,0,100,100);
	}

	//FUNCTION:Ball
	public void ball_clinometer_ball() {
		noStroke();
		fill(120);
		// accel_y 0.48 places the ball 96 units right of centre, past the mark at 50.
		ellipse(accel_y*200,0,100,100);
	}

	//FUNCTION:clinometer scale
	public void ball_clinometer_scale() {
		//scale
		fill(0);
		rect(50,0,10,100);
		rect(-50,0,10,100);
	}


	//FUNCTION:ARTIFICIAL HORIZON
	public void Horizon() {
		// This scale and translate persist for every later gauge in the frame.
		scale(ArtificialHoizonMagnificationFactor);
		noStroke();
		translate(1400, 350);
		fill(0, 180, 255);
		rect(0,-100,900,900);
		fill(95, 55, 40);    //Brown Color 95, 55, 40
		rotate(Bank);
		// With rectMode CENTER, the 800-high ground centred at 400+Pitch has its top edge at y =
		// Pitch, so the horizon line moves with pitch and turns with Bank.
		rect(0,400+Pitch,900,800);
		rotate(-Bank);
		// The 120-degree arcs from CircularScale are turned so one spans the top of the dial and
		// one the bottom.
		rotate(-7.0f * PI / 6.0f);
		SpanAngle = 120;
		NumberOfScaleMajorDivisions = 12;
		NumberOfScaleMinorDivisions = 24;
		CircularScale(800);
		rotate(7.0f * PI / 6.0f);
		rotate(-PI / 6.0f);
		CircularScale(800);
		rotate( PI / 6.0f);
	}


	//FUNCTION:COMPASS
	// *************************************************************************************************
	public void Compass() {                 // SHOW AIRCRAFT HEADING SCALE ON SCREEN
		// Everything from here on is drawn at 0.4 × 0.8 = 0.32.
		translate(0, 380);
		scale(CompassMagnificationFactor);
		CompassPointer();
		// center circle
		noFill();
		stroke(100);
		strokeWeight(80);
		// Readings within 2 degrees of the last shown value are ignored: 100 then 102 stays 100,
		// 103 replaces it. This runs whatever compass_driver is.
		smoothHeadingDegrees = round(degrees(mag_hdg));
		//smoothing tolerance
		if (smoothHeadingDegrees < (previousDegree + 3) && smoothHeadingDegrees > (previousDegree - 3)){
			smoothHeadingDegrees = previousDegree;
		}
		previousDegree = smoothHeadingDegrees;
		float heading;
		// The card turns by π minus Azimuth plus the key-set correction, wrapped into 0..2π.
		if (compass_driver == "acc") {
			heading = -Azimuth+PI;   
			heading += radians(correction);
			while (heading>TWO_PI) {
				heading -=TWO_PI;
			}
			while (heading<0) {
				heading +=TWO_PI;
			}

			rotate(heading);

		} else {
			// Magnetic mode turns the card by π minus the smoothed heading, without correction.
			heading = PI-radians(smoothHeadingDegrees);    
			rotate(heading);
		}

		ellipse(0,0,710,710);
		strokeWeight(50);
		stroke(50);
		ellipse(0,0,610,610);
		for(int k=255; k>0; k-=5) {
			noStroke();
			noFill();
			ellipse(0,0,2*k,2*k);
		}
		strokeWeight(20);
		// Two halves of 18 major divisions give a major tick every 10 degrees round the card.
		NumberOfScaleMajorDivisions = 18;
		NumberOfScaleMinorDivisions = 36;
		SpanAngle = 180;
		CircularScale(800);
		rotate(PI);
		SpanAngle = 180;
		CircularScale(800);
		textSize(60);
		textAlign(CENTER);
		fill(255);
		text("N",0,-340);
		rotate(radians(30));
		text("3",0,-340);
		rotate(radians(30));
		text("6",0,-340);
		rotate(radians(30));
		text("E",0,-340);
		rotate(radians(30));
		text("12",0,-340);
		rotate(radians(30));
		text("15",0,-340);
		rotate(radians(30));
		text("S",0,-340);
		rotate(radians(30));
		text("21",0,-340);
		rotate(radians(30));
		text("24",0,-340);
		rotate(radians(30));
		text("W",0,-340);
		rotate(radians(30));
		text("30",0,-340);
		rotate(radians(30));
		text("33",0,-340);
		// Only the heading is undone: the half turn and eleven 30-degree turns remain, leaving the
		// frame turned 150 degrees, which Altimeter's first 30-degree turn completes to a half
		// turn.
		rotate(-heading);

	}

	//FUNCTION:Compass pointer
	// *************************************************************************************************
	public void CompassPointer() {          // HEADING INDICATOR POINTER
		// Called before the card is rotated, so pointer and readouts stay fixed while the card
		// turns.
		stroke(0);
		strokeWeight(4);
		fill(255);
		noStroke();
		fill(255);
		textSize(60);
		// Azimuth -0.5 rad with correction 0 gives round(-28.6) = -29, shown as 331.
		int course = round(degrees(Azimuth)-correction);
		while (course<0) {
			course +=360;
		}
		while (course>360) {
			course -=360;
		}
		text(course,50,-100);
		//setting point
		rect(0,80,30,100);
		rect(0,0,250,30);
		rect(0,100,100,30);
		fill(25,230,25);
		text(smoothHeadingDegrees,-150,-100);
		// The source label stays green in "mag" mode and turns white in "acc" mode.
		if (compass_driver == "acc") {
			fill(255);
		}
		text(compass_driver,30,200);
		fill(255);
		ellipse(0,-100,30,30);
		rect(0,0,30,200);
		fill(255, 0, 0);
		rect(0, 200, 5, 130);
		rect(0, -200, 5, 130);
		ellipse(0, 0, 45, 45);
		// TOP
		fill(0, 0, 50);
		noStroke();
		ellipse(0,0, 10, 10);

	}

	//FUNCTION:Altimeter
	// ***********************************************************************************************
	public void Altimeter() {                 // SHOW ALTITUDE SCALE ON SCREEN
		rotate(radians(30));
		translate(-950,1000);
		scale(AltimeterMagnificationFactor);
		// center circle
		noFill();
		stroke(100);
		strokeWeight(10);
		ellipse(0,0,700,700);
		strokeWeight(50);
		stroke(50);
		for(int k=255; k>0; k-=5) {
			noStroke();
			noFill();
			ellipse(0,0,2*k,2*k);
		}
		strokeWeight(20);
		NumberOfScaleMajorDivisions = 10;
		NumberOfScaleMinorDivisions = 40;
		SpanAngle = 180;
		CircularScale(800);
		// Back upright for the labels; the pointer's turn and return below leave the frame upright
		// for IVSI.
		rotate(PI);
		SpanAngle = 180;
		CircularScale(800);
		textSize(60);
		textAlign(CENTER);
		fill(255);
		text("0",0,-230,100,80);
		text("1",150,-190,100,80);
		text("2",230,-80,100,80);
		text("3",230,70,100,80);
		text("4",140,190,100,80);
		text("5",5,250,100,80);
		text("6",-140,190,100,80);
		text("7",-230,70,100,80);
		text("8",-230,-80,100,80);
		text("9",-150,-190,100,80);
		textSize(50);
		if (altimeter_selector == ABS) {
			fill(255);
			text("QNE",0,120);
		}else {
			fill(114,210,29);
			text("QFE",0,120);
		}
		textSize(40);
		fill(255);	
		text("x10 meters",0,170);
		// The half turn makes a needle drawn along +y at angle 0 point up at the 0 label.
		rotate(PI);
		AltimeterPointer();
		rotate(-PI);

	}

	//FUNCTION:Altimeter pointer
	// *************************************************************************************************
	public void AltimeterPointer() {          // ALTITUDE INDICATOR POINTER
		stroke(0);
		strokeWeight(4);
		fill(255);
		noStroke();
		fill(255);
		// ALTITUDE VALUE
		float alt;
		// Both altitudes start at 0, so before the first serial line the dial shows 0, not the
		// init message.
		if (altimeter_selector==ABS) {
			alt = alt_abs;
		} else {
			alt = alt_rel;
		}
		// -1000 marks an altitude that is not initialised yet
		if (alt != -1000) {
			//ALTITUDE LIMIT
			float altitude_limit_scaled = ((altitude_limit/100.0f)*36.0f);
			// Uses the large needle's 36 degrees per 100 units, so 325 puts the marker at 117
			// degrees, where that needle points at 325.
			float altitude_limit_pointer = radians(altitude_limit_scaled);
			rotate(altitude_limit_pointer);
			fill(235,21,21);
			rect(0,150,10,300);
			rotate(-altitude_limit_pointer);
			// At 325 the large needle points at 117 degrees and the thin one at 1170, i.e. 90
			// degrees after three full turns.
			float hundreds = ((alt/100)*36);
			float tens = round((alt/10)*36);
			float tens_pointer = radians(tens);
			float hundreds_pointer = radians(hundreds);
			//10m pointer
			// large needle
			fill(160);
			rotate(hundreds_pointer);
			rect(0,80,25,160);
			ellipse(0, 0, 45, 45);
			rotate(-hundreds_pointer);
			// 1 m pointer
			// short needle => inspired by the L-39 Altimeters
			fill(255);
			rotate(tens_pointer);
			ellipse(0, 0, 30, 30);
			rect(0,100,15,200);
			rotate(-tens_pointer);
			//numeric info
			rotate(radians(180));
			// The red applies only to the absolute readout, even when alt_rel was tested; fill
			// returns to green for the relative value.
			if (alt>altitude_limit) {
				fill(235,21,21);
			} 
			textSize(60);
			text(round(alt_abs),0,-100);
			fill(114,210,29);
			if (alt_rel != -1000) {
				text(round(alt_rel),-150,0);
			} else
				text("init",-150,0);
			textSize(40);
			rotate(radians(-180));
		}else{
			rotate(radians(180));
			fill(235,21,21);
			textSize(60);
			text("init in progress",0,0);
			rotate(radians(-180));
		}

	}

	// REDUCE DECIMAL HELP FUNC
	public float round_float(float number,float decimal) {
		// rounds a float to desired decimal place
		return round(number * pow(10, decimal)) / pow(10, decimal);
	}	

	//IVSI
	public void IVSI() {
		translate(0,900);
		scale(AltimeterMagnificationFactor);
		// center circle
		noFill();
		stroke(100);
		strokeWeight(10);
		ellipse(0,0,700,700);
		strokeWeight(50);
		stroke(50);
		for(int k=255; k>0; k-=5) {
			noStroke();
			noFill();
			ellipse(0,0,2*k,2*k);
		}
		strokeWeight(20);
		// Major ticks every 30 degrees line up with the labels, which are 10 units of vs apart.
		NumberOfScaleMajorDivisions = 6;
		NumberOfScaleMinorDivisions = 18;
		SpanAngle = 180;
		CircularScale(800);
		rotate(PI);
		SpanAngle = 180;
		CircularScale(800);
		fill(255);
		rotate(PI);
		textSize(60);
		textAlign(CENTER);
		//TEXT RENDERING
		//decimal (markers)
		text("0",-230,0,100,80);
		text("1",-200,120,100,80);
		text("1",-200,-120,100,80);
		text("2",-120,200,100,80);
		text("3",	 0,230,100,80);
		text("3",	 0,-230,100,80);
		text("2",-120,-200,100,80);
		text("4",120,200,100,80);
		text("4",120,-200,100,80);
		// VSI numeric value
		if (vs<-10.0) {
			fill(235,21,21);
		}else if (vs>10.0) {
			fill(114,210,29);
		}
		// Readings outside ±60, including the starting -1000, show "init" and hide the pointer.
		if(vs>=-60.0 && vs<=60.0) {
			text(round(vs),110,0);
		}else {
			text("init",110,0);		
		}
		textSize(40);
		fill(255);	
		text("x10 meters/min",0,130,500,60);
		ivsi_pointer();
	}


	public void ivsi_pointer() {
		// Not undone, so it carries into engine_panel; it makes a needle drawn along +y point left
		// at the 0 label.
		rotate(PI/2);
		//pointer
		noStroke();
		//SCALE MAX
		if (vs<=60.0 && vs>=-60.0 ) { 	
			// COLOR 
			if (vs<-10.0) {
				fill(235,21,21);
			}else if ((vs)>10.0) {
				fill(114,210,29);
			}	
			// Three degrees per unit: vs 20 turns the needle 60 degrees to the upper 2 label, ±60
			// reaches ±180.
			float vs_pointer = radians(((vs/6)*18));
			rotate(vs_pointer);
			rect(0,130,10,260);
			ellipse(0,0,45,45);
			rotate(-vs_pointer);
		}

	}

	public void Plane() {
		fill(0);
		strokeWeight(1.0f);
		stroke(0, 255, 0);
		triangle(-20, 0, 20, 0, 0, 25);
		rect(110, 0, 140, 15);
		rect(-110, 0, 140, 15);            
	}

	/**
	 * Ticks run from SpanAngle/2 to 3·SpanAngle/2 in screen angles, minor first with majors over
	 * them; radii depend only on GaugeWidth.
	 */
	public void CircularScale(float GaugeWidth) {
		textSize(GaugeWidth / 30);
		float StrokeWidth = 1;                                 //  Calculate Width of scale line
		strokeWeight(2 * StrokeWidth) ;
		stroke(255);

		// For GaugeWidth 800 minor ticks span radius about 310 to 292 and major ticks 319 to 291.
		float DivCloserPhasorLenght = GaugeWidth / 2 - GaugeWidth / 9 - StrokeWidth;  //  Calculate Closest Point Of Division Line
		float DivDistalPhasorLenght = GaugeWidth / 2 - GaugeWidth / 7.5f - StrokeWidth;  //  Calculate Distal Point Of Division Line

		for (int Division = 0; Division < NumberOfScaleMinorDivisions + 1; Division++) {
			// Both ends included: 180 over 36 gives 37 ticks 5 degrees apart, from 90 to 270.
			float an = SpanAngle / 2 + Division * SpanAngle / NumberOfScaleMinorDivisions;
			float DivxPhasorCloser = DivCloserPhasorLenght * cos(radians(an));
			float DivxPhasorDistal = DivDistalPhasorLenght * cos(radians(an));
			float DivyPhasorCloser = DivCloserPhasorLenght * sin(radians(an));
			float DivyPhasorDistal = DivDistalPhasorLenght * sin(radians(an));
			line(DivxPhasorCloser, DivyPhasorCloser, DivxPhasorDistal, DivyPhasorDistal);
		}

		DivCloserPhasorLenght = GaugeWidth / 2 - GaugeWidth / 10 - StrokeWidth;  //  Calculate Closest Point Of Division Line
		DivDistalPhasorLenght = GaugeWidth / 2 - GaugeWidth / 7.4f - StrokeWidth;  //  Calculate Distal Point Of Division Line
		for (int Division = 0; Division < NumberOfScaleMajorDivisions + 1; Division++) {
			float an = SpanAngle / 2 + Division * SpanAngle / NumberOfScaleMajorDivisions;
			float DivxPhasorCloser = DivCloserPhasorLenght * cos(radians(an));
			float DivxPhasorDistal = DivDistalPhasorLenght * cos(radians(an));
			float DivyPhasorCloser = DivCloserPhasorLenght * sin(radians(an));
			float DivyPhasorDistal = DivDistalPhasorLenght * sin(radians(an));
			// First, middle and last major ticks get a green line over a wider black one; the rest
			// are white.
			if (Division == NumberOfScaleMajorDivisions / 2 | Division == 0 | Division == NumberOfScaleMajorDivisions) {
				strokeWeight(15f);
				stroke(0);
				line(DivxPhasorCloser, DivyPhasorCloser, DivxPhasorDistal, DivyPhasorDistal);
				strokeWeight( 8f );
				stroke(100, 255, 100);
				line(DivxPhasorCloser, DivyPhasorCloser, DivxPhasorDistal, DivyPhasorDistal);
			}
			else {
				strokeWeight(3.0f);
				stroke(255);
				line(DivxPhasorCloser, DivyPhasorCloser, DivxPhasorDistal, DivyPhasorDistal);
			}
		}
	}

	// ***********************************************************************************************************
	public void Axis() {
		stroke(255, 0, 0);
		strokeWeight(3);
		line(-115, 0, 115, 0);
		line(0, 280, 0, -280);

		fill(100, 255, 100);
		stroke(0);
		triangle(0, -285, -10, -255, 10, -255);

		triangle(0, 285, -10, 255, 10, 255);

	}

	// *************************************************************************************************
	public void ShowAngles() {                      // SHOW PITCH AND BANK ANGLES IN A RECTANGLE
		textSize(30);
		fill(50);
		noStroke();
		rect(-150,400,280,40);    
		rect(+150,400,280,40);

		fill(255);
		// Divides the shared Pitch in place, so Horizon draws the smaller value until
		// MakeAnglesDependentOnMPU6050 sets it again.
		Pitch = Pitch / 5;                             // Divide by five to get it to line up right
		int Pitch1 = round(Pitch);                     // Round it off
		text("Pitch: " + " " + (Pitch1) + " Deg", -20, 411, 500, 60);
		text("Bank: " + " " + (100*Bank) + " Deg", 280, 411, 500, 60);
	}

	//  ***********************************************************************************************************
	public void Borders() {
		// The 2300-wide stroke on a 2950 ellipse blacks out everything beyond radius 1475 − 1150 =
		// 325, leaving a round dial.
		noFill();
		stroke(0);
		strokeWeight(2300);
		ellipse(0, 0, 2950, 2950);
		fill(0);
	}

	//  ***********************************************************************************************************
	public void PitchScale() {    
		// Labels are drawn for 0 too; only its line is skipped.
		stroke(255);
		fill(255);
		strokeWeight(3);
		textSize(24);
		textAlign(CENTER);
		// labelled lines
		for (int i =-4; i < 5; i++) {
			if ( i != 0)  {
				line(110, 50 * i, -110, 50 * i);
			} 
			text("" + i*10,140,50*i,100,30);
			text("" + i*10,-140,50*i,100,30);

		}
		textAlign(0);
		// small lines
		strokeWeight(2);
		for (int i =-9; i < 10; i++) {
			if ( i != 0)  {
				line(25, 25 * i, -25, 25 * i);
			}

		}
	}
	public void keyPressed() {
		if (key == 'q') {
			// correction stays within 0..360: 360 plus one becomes 1, 0 minus one becomes 359.
			correction++;
			if (correction>360) {
				correction -=360;
			}
		}else if (key == 'w') {
			correction--;
			if (correction<0) {
				correction +=360;
			}
		} else if (key == 'a') {
			compass_driver = "acc";
		} else if (key == 's') {
			compass_driver = "mag";
		} else if (key=='d') {
			// Steps of 0.1, clamped to 0..2.
			amp -= 0.1;
			if (amp <0) {
				amp = 0;
			}
		}else if(key == 'e') {
			amp += 0.1;
			if (amp >2) {
				amp = 2;
			}
		}else if(key=='r') {
			altimeter_selector = ABS;
		}else if(key=='f') {
			altimeter_selector = REL;
		}else if (key=='z') {
			if (timer_type==INC) {
				if (inc_timer_working==0) {
					// Stopped at 5000 and restarted at 20000 ms, inc_delay is 15000 and the count
					// continues from 5000.
					inc_ts1 = millis();
					inc_timer_working = 1;	
					if (inc_timer>0) {
						inc_delay = millis()-inc_timer;
					}
				}else {
					inc_timer_working=0;
					inc_ts2 = millis();
				}
			}else {
				if (dec_timer_working==0) {
					dec_timer_working = 1;	
					// dec_ts1 is non-zero only after a pause, so this branch resumes; a first
					// start adds millis() to the length, e.g. 300000 at 10000 ms gives deadline
					// 310000.
					if (dec_ts1!=0) {
						dec_ts2 = millis();
						countdown_ts = (int)(dec_ts2+dec_ts1);
					}else {
						countdown_ts += millis();
					}
				}else {
					dec_timer_working=0;
					// Pausing keeps the remaining milliseconds in dec_ts1. Resuming stores the
					// resume time in dec_ts2, so the deadline becomes dec_ts2 + dec_ts1, which
					// countdown_ts keeps for the next pause.
					dec_ts1 = countdown_ts-millis();
				}
			}
		} else if (key=='x') {
			// Restarts the count from zero without changing whether it runs.
			if (timer_type==INC) {
				inc_ts1 = millis();
				inc_delay = 0;
				inc_timer = 0;
			}else {
				dec_timer_working = 0;
				countdown_ts = 300000;
				dec_timer_restart();
			}
		}else if (key=='c') {
		    if (timer_type==INC) {
				// Switching does not start, stop or reset either timer.
				timer_type=COUNTDOWN;
			}else {
				timer_type=INC;
			}
		} else if (key=='v') {
			if (dec_timer_working==0) {
				// The length can change only while stopped, in 30-second steps from the value shown.
				countdown_ts = (int)dec_timer - 30000;
			    dec_timer_restart();
			}
		} else if (key=='b') {
			if (dec_timer_working==0) {
				countdown_ts = (int)dec_timer + 30000;
			    dec_timer_restart();
			}
		}
	}

	/**
	 * Makes the length the shown value and clears the pause stamps, so the next start counts as a
	 * first start.
	 */
	public void dec_timer_restart() {
		dec_timer = countdown_ts;
		dec_ts1 = 0;
	    dec_ts2 = 0;	
	}
	/**
	 * size is called here because Processing requires it in settings when a sketch runs as a plain
	 * Java class.
	 */
	public void settings() {
		size(W, H);
		smooth();
	}

/**
 * Launches the sketch by class name, appending any command-line arguments.
 */
public static void main(String[] passedArgs) {
String[] appletArgs = {"SimChairMarkIIPanel"};
if (passedArgs != null) {
PApplet.main(concat(appletArgs, passedArgs));
} else {
PApplet.main(appletArgs);
}
}
}
