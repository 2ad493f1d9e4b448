package com.bralaro.app.firsttouch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

//es el fragment con las configuraciones de la app
//las configuraciones son implementadas por medio de listeners propios
//para el checkbox de cada interfaz o layout
//todas las configuraciones son guardadas en bralaroPreferences y obtenidas para mantener
//valores en el ciclo de vida de la app

public class SettingsFragment extends BaseActivityFragment {
	RelativeLayout main;
	private View view;
	private BralaroPreferences bralaroPreferences;
	
	/**
	 * Builds the settings view, wires each checkbox to its own preference and then shows the
	 * stored values.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflar la vista del fragmento de configuraciones
		view = inflater.inflate(R.layout.settings_fragment, container, false);
		
		// Each view creation opens the app's default preferences, and every listener writes there
		// at once.
		bralaroPreferences = new BralaroPreferences(getActivity());
		
		CheckBox chkWifi = (CheckBox) view.findViewById(R.id.chkWifi);
		// OnClickListener fires only on user taps, not on setChecked, so the restore step below
		// does not write the values back.
		chkWifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs the checkbox has already toggled, so isChecked is the
				// new state.
				if(((CheckBox) v).isChecked())
				{
					bralaroPreferences.setWifiOnly(true);
				}
				else
				{
					bralaroPreferences.setWifiOnly(false);
				}
				
			}
		});
		
		CheckBox chkTestingDrill = (CheckBox) view.findViewById(R.id.chkTestingDrill);
		chkTestingDrill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked())
				{
					bralaroPreferences.setTestingDrillAlarm(true);
				}
				else
				{
					bralaroPreferences.setTestingDrillAlarm(false);
				}
				
			}
		});
		
		CheckBox chkTrainImprove = (CheckBox) view.findViewById(R.id.chkTrainImprove);
		chkTrainImprove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked())
				{
					bralaroPreferences.setTrainImproveAlarm(true);
				}
				else
				{
					bralaroPreferences.setTrainImproveAlarm(false);
				}
				
			}
		});
		
		// This box is stored under the excelDrillAlarm key.
		CheckBox chkTrainExcel = (CheckBox) view.findViewById(R.id.chkTrainExcel);
		chkTrainExcel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked())
				{
					bralaroPreferences.setExcelDrillAlarm(true);
				}
				else
				{
					bralaroPreferences.setExcelDrillAlarm(false);
				}
				
			}
		});
		
	              
		//restore the saved settings into the checkboxes
		boolean wifiOnly = bralaroPreferences.getWifiOnly();
		boolean excelDrillAlarm = bralaroPreferences.getExcelDrillAlarm();
		boolean trainImproveAlarm = bralaroPreferences.getTrainImproveAlarm();
		boolean testingDrillAlarm = bralaroPreferences.getTestingDrillAlarm();
		
		// Train-excel and train-improve show as checked, and wifi-only and testing-drill as
		// unchecked, until the user first changes them.
		if(excelDrillAlarm){
			chkTrainExcel.setChecked(true);
		}else{
			chkTrainExcel.setChecked(false);
		}
		
		if(trainImproveAlarm){
			chkTrainImprove.setChecked(true);
		}else{
			chkTrainImprove.setChecked(false);
		}
		
		if(testingDrillAlarm){
			chkTestingDrill.setChecked(true);
		}else{
			chkTestingDrill.setChecked(false);
		}
		
		if(wifiOnly){
			chkWifi.setChecked(true);
		}else{
			chkWifi.setChecked(false);
		}
		
		return view;
	}
}
