/*
 * Plain bean for one show of the schedule: every field is set and read through its accessor with
 * no checks, so the strings keep whatever format they arrive in.
 */
package br.com.cyroto.rcappmundo.base.models;

/**
 * A show of the radio's schedule. data is "dd/MM/yyyy" and diaSemana is numbered as
 * java.util.Date.getDay() (0 = Sunday), as ScheduleFragment compares them with today.
 */
public class Schedule {
	private int id;
	private String nomePrograma;
	private String horaInicio;
	private String horaFinal;
	private String data;
	/**
	 * Ranges from 0 for Sunday to 6, so a Wednesday show holds 3.
	 */
	private int diaSemana;
	/**
	 * false until set, as for any unset boolean field.
	 */
	private boolean favoritado;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNomePrograma() {
		return nomePrograma;
	}

	public void setNomePrograma(String nomePrograma) {
		this.nomePrograma = nomePrograma;
	}

	public String getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}

	public String getHoraFinal() {
		return horaFinal;
	}

	public void setHoraFinal(String horaFinal) {
		this.horaFinal = horaFinal;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getDiaSemana() {
		return diaSemana;
	}

	public void setDiaSemana(int diaSemana) {
		this.diaSemana = diaSemana;
	}

	public boolean isFavoritado() {
		return favoritado;
	}

	public void setFavoritado(boolean favoritado) {
		this.favoritado = favoritado;
	}
}
