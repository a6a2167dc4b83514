/*
 * Holds a person's identifiers, names, phone and profile image string, and flattens them into a
 * Parcel so the object can be passed between Android components. writeToParcel and the protected
 * Parcel constructor share one fixed field order, and CREATOR ties the two together for the
 * framework.
 */
package com.fenvirel.app.tmliveschool.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonaBean implements Parcelable {
    public static final String TAG = PersonaBean.class.getSimpleName();
    /**
     * Stored and parcelled as a long, while personaId is a separate int field parcelled with
     * writeInt.
     */
    private long id;
    private String name;
    private String fullName;
    private String identificacion;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public int getPersonaId() {
        return personaId;
    }

    public void setPersonaId(int personaId) {
        this.personaId = personaId;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getNumberPhone1() {
        return numberPhone1;
    }

    public void setNumberPhone1(String numberPhone1) {
        this.numberPhone1 = numberPhone1;
    }

    public String getImagenPerfil() {
        return imagenPerfil;
    }

    public void setImagenPerfil(String imagenPerfil) {
        this.imagenPerfil = imagenPerfil;
    }

    /**
     * These fields sit below the accessors but are parcelled like the ones above.
     */
    private int personaId;
    private String lastname;
    private String numberPhone1;
    private String imagenPerfil;

    public PersonaBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight values in a fixed order: id, name, fullName, identificacion, personaId,
     * lastname, numberPhone1, imagenPerfil; any change here must be mirrored in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(fullName);
        parcel.writeString(identificacion);
        parcel.writeInt(personaId);
        parcel.writeString(lastname);
        parcel.writeString(numberPhone1);
        parcel.writeString(imagenPerfil);
    }

    /**
     * Rebuilds a PersonaBean through the protected constructor, or allocates an empty array of the
     * requested size.
     */
    public static final Creator<PersonaBean> CREATOR = new Creator<PersonaBean>() {
        @Override
        public PersonaBean createFromParcel(Parcel parcel) {
            return new PersonaBean(parcel);
        }

        @Override
        public PersonaBean[] newArray(int i) {
            return new PersonaBean[i];
        }
    };

    /**
     * Must read the same types in the same order as writeToParcel; reading personaId as a long,
     * say, would consume extra bytes and shift every string after it.
     */
    protected PersonaBean(Parcel parcel) {
        id = parcel.readLong();
        name = parcel.readString();
        fullName = parcel.readString();
        identificacion = parcel.readString();
        personaId = parcel.readInt();
        lastname = parcel.readString();
        numberPhone1 = parcel.readString();
        imagenPerfil = parcel.readString();
    }


}
