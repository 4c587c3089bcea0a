package fractal;

import PririRen.Motor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows FractalView, the zooming tree, over the engine's figures with their fillings computed.
 */
public class FractalActivity extends Activity {
    Motor Motor1;
    Motor.Data Data1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Motor1 = new Motor();
        Data1 = Motor1.new Data();
        // The engine's figure list is filled before the view is created.
        Data1.FillTetList();
        setContentView(new FractalView(this));
    }
}
