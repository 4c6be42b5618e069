package uk.co.senab.photoview;

public final class R {

    public static final class layout {
		/**
		 * main.xml
		 */
        public static final int main=0x7f03002a;
    }
    
    public static final class anim {
		public static final int imgload_anim=0x7f040000;
    }
    
    public static final class drawable {
    	
		public static final int loading_01=0x7f020036;
		
		public static final int loading_02=0x7f020037;
		
		public static final int loading_03=0x7f020038;
		
		public static final int loading_04=0x7f020039;
		
		public static final int loading_05=0x7f02003a;
		
		public static final int loading_06=0x7f02003b;
		
		public static final int loading_07=0x7f02003c;
		
		public static final int loading_08=0x7f02003d;
		
		public static final int loading_09=0x7f02003e;
		
		public static final int loading_10=0x7f02003f;
		
		public static final int loading_11=0x7f020040;
		
		public static final int loading_12=0x7f020041;
    }
	
    public static final class string {
        public static final int app_name=0x7f050000;
		
    }
}
